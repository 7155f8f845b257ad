package com.elrovo.housebot.softwareremote.Theme;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Shows one slice of a horizontal image strip. The slice is chosen from a property value, either
 * by configured state conditions or, in mapping mode, by the value itself.
 */
public class SkinIndicator extends SkinControlBase
{
	// Public Data
	public static final int CONTITION_STATE_EQUALS = 0;
	public static final int CONTITION_STATE_NOT_EQUAL = 1;
	public static final int CONTITION_STATE_LESS_THAN = 2;
	public static final int CONTITION_STATE_GREATER_THAN = 3;

	// Private Data
	private class IndicatorStateInfo
	{
		public String m_szValue;
		public int m_nCondition;
		public String m_szBmpImageSignature;

		public IndicatorStateInfo(String szValue, int nCondition,
				String szBmpImageSignature)
		{
			m_szValue = szValue;
			m_nCondition = nCondition;
			m_szBmpImageSignature = szBmpImageSignature;
		}
	}

	private List<IndicatorStateInfo> m_aStateInfo = new ArrayList<IndicatorStateInfo>();
	private List<String> m_aBitmapSignatures = new ArrayList<String>();
	protected ImageView m_ctrl;
	private boolean m_bStateMappingMode = false;
	private int m_nStartingPropertyMapValue = 0;

	// Actual Size (unscaled)
	private int m_nActualImageWidth = 0;
	private int m_nActualImageHeight = 0;

	public SkinIndicator(Element elementConfig, int nResourceID,
			Skin parentSkin)
	{
		super(elementConfig, nResourceID, parentSkin, false);

		// Create my control
		m_ctrl = new ImageView(m_parentSkin.GetTheme().GetMainHelper()
				.m_Context);

	}

	@SuppressWarnings("deprecation")
	public boolean Init()
	{

		// If the base init fails, nothing is loaded and false is returned.
		if (super.Init(m_ctrl))
		{

			int ldNumberOfImages = ConfigFileHelper.GetInt(m_elementConfig,
					"NUM_IMAGES");

			m_bStateMappingMode = ConfigFileHelper.GetBoolean(m_elementConfig,
					"MMODE");
			m_nStartingPropertyMapValue = ConfigFileHelper.GetInt(
					m_elementConfig, "ST_VAL");

			String szMaskFileName = ConfigFileHelper.GetString(m_elementConfig,
					"M_FILE");
			// Import the image from the Theme file
			String szImageSignature = m_parentSkin.GetTheme().LoadImage(
					m_parentSkin.GetTheme().GetMainHelper()
							.GetConfigFilePath(
									m_commonProperties.m_szImagePathAndFileName),
					Color.BLACK,
					255,
					m_commonProperties.m_nColorAdjustColor, false, -1, -1,
					m_parentSkin.GetTheme().GetMainHelper()
							.GetConfigFilePath(szMaskFileName));

			Bitmap bitmap = m_parentSkin.GetTheme().GetImage(szImageSignature);
			if (bitmap != null)
			{
				Bitmap tempBitmap;
				// The strip is cut into equal widths by integer division. A 301 px strip with 3
				// images gives 100 px slices at x 0, 100 and 200, and the last column is unused.
				// NUM_IMAGES must be at least 1.
				int ldSubImageWidth = bitmap.getWidth() / ldNumberOfImages;
				String szSubSignature;

				// Store the actual image width and height here
				m_nActualImageWidth = ldSubImageWidth;
				m_nActualImageHeight = bitmap.getHeight();

				// Each slice is cached under its own key, such as "sig:0" and "sig:1". The strip
				// already got the color adjustment, so slices get 0 for it. Transparency and
				// scaling are passed per slice.
				for (int i = 0; i < ldNumberOfImages; i++)
				{
					// Cut out each image and store off the bitmap
					tempBitmap = Bitmap.createBitmap(bitmap, ldSubImageWidth
							* i, 0, ldSubImageWidth, bitmap.getHeight());

					// Store off the image signature
					szSubSignature = szImageSignature + ":" + i;

					// Store the bitmap in the cached images
					m_parentSkin.GetTheme().LoadImage(tempBitmap,
							szSubSignature,
							m_commonProperties.m_nTransaprentColor,
							m_commonProperties.m_nTransparencyLevel,
							0,
							m_commonProperties.m_bKeepAspectRatio,
							m_commonProperties.m_nScaledCx,
							m_commonProperties.m_nScaledCy, "");

					// Store the image signature in a member variable for later use
					m_aBitmapSignatures.add(i, szSubSignature);

					// Store off the final image size (if scaled) so we can
					// calculate the start point right with the scaled image
					if (m_commonProperties.m_bIsScaled)
					{
						// When scaled, layout uses the scaled slice size. All slices share one
						// size, so the last one read is enough.
						Bitmap scaledBitmap = m_parentSkin.GetTheme().GetImage(
								szSubSignature);
						m_nActualImageWidth = scaledBitmap.getWidth();
						m_nActualImageHeight = scaledBitmap.getHeight();
					}
				}

				Vector elementList = ConfigFileHelper
						.GetListByName(m_elementConfig, "States");
				for (int i = 0; i < elementList.size(); i++)
				{
					Element currentElem = (Element) elementList.get(i);

					int ldImageNumber = ConfigFileHelper.GetInt(currentElem,
							"IMAGE");

					// IMAGE is 1-based. Entries outside 1..NUM_IMAGES are dropped, and the
					// decrement below turns the number into a list index.
					if (ldImageNumber > 0 && ldImageNumber <= ldNumberOfImages)
					{
						String lszVal = ConfigFileHelper.GetString(currentElem,
								"VALUE");
						int lnCondition = ConfigFileHelper.GetInt(currentElem,
								"COND");

						// Prepare the data for the control
						m_aStateInfo.add(new IndicatorStateInfo(lszVal,
								lnCondition,
								m_aBitmapSignatures.get(--ldImageNumber)));
					}
				}

				return true;
			}
		}

		// Something went wrong on initialization
		return false;
	}

	@Override
	public void LayoutControl()
	{
		m_ctrl.layout(m_commonProperties.m_nX, m_commonProperties.m_nY,
				m_commonProperties.m_nX + m_nActualImageWidth,
				m_commonProperties.m_nY + m_nActualImageHeight);
	}

	@Override
	public void Activate(boolean bRestoring)
	{
		// Device and property IDs are resolved on each Activate and stored, so Deactivate
		// unsubscribes from the same pair.
		Skin.ContextInfo ctxInfo = m_parentSkin.GetContextInfo(m_elementConfig,
				"D_ID", "P_ID");
		m_commonProperties.m_nDeviceID = ctxInfo.m_nDeviceID;
		m_commonProperties.m_nPropertyID = ctxInfo.m_nPropertyID;

		// Subscribe for property changes from the Core
		m_parentSkin
				.GetTheme()
				.GetMainHelper()
				.SubscribeToPropertyChange(this, m_commonProperties.m_nDeviceID,
						m_commonProperties.m_nPropertyID, bRestoring);
	}

	@Override
	public void Deactivate()
	{
		// Unsubscribe from property change
		m_parentSkin
				.GetTheme()
				.GetMainHelper()
				.UnsubscribeToPropertyChange(this, m_commonProperties.m_nDeviceID,
						m_commonProperties.m_nPropertyID);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID,
			String szValue)
	{
		// First store the string a value, just in case we need it as a number
		double ldNumericValue = m_parentSkin.GetTheme().GetMainHelper()
				.StringToFloat(szValue);

		// Unless we are operating in state mapping mode, pick the image from
		// the configured state conditions
		if (m_bStateMappingMode == false)
		{
			// Look to see if there was an exact match to the string value
			IndicatorStateInfo theFinalState = null;
			// This holds the smallest distance seen so far. Starting at Integer.MAX_VALUE means
			// any qualifying state beats it.
			double ldNumericFinal = Integer.MAX_VALUE;
			double ldTemp;
			// An EQUALS match ends the search and wins over any LESS_THAN or GREATER_THAN found
			// before it. LESS_THAN picks the state whose value is nearest above the input, and
			// GREATER_THAN the one nearest below. With states "<10" and "<20" and input 5, "<10"
			// wins. On a tie the earlier state stays.
			for (IndicatorStateInfo currentState : m_aStateInfo)
			{
				// Get the value of the current
				ldTemp = m_parentSkin.GetTheme().GetMainHelper()
						.StringToFloat(currentState.m_szValue);

				// Filter out condition here
				if (currentState.m_nCondition == CONTITION_STATE_EQUALS)
				{
					// Just compare values
					if (currentState.m_szValue.equals(szValue))
					{
						theFinalState = currentState;
						break;
					}
				}
				else if (currentState.m_nCondition == CONTITION_STATE_LESS_THAN)
				{
					// If we are less than, then make sure we are finding the
					// closest value
					if (ldNumericValue < ldTemp)
					{
						double ldDiff = ldNumericValue - ldTemp;
						if (Math.abs(ldDiff) < ldNumericFinal)
						{
							ldNumericFinal = Math.abs(ldDiff);
							theFinalState = currentState;
						}
					}
				}
				else if (currentState.m_nCondition == CONTITION_STATE_GREATER_THAN)
				{
					// If we are greater than, then make sure we are finding the
					// closest value
					if (ldNumericValue > ldTemp)
					{
						double ldDiff = ldNumericValue - ldTemp;
						if (Math.abs(ldDiff) < ldNumericFinal)
						{
							ldNumericFinal = Math.abs(ldDiff);
							theFinalState = currentState;
						}
					}
				}
			}

			// If we didn't match any values, then take the first "not equal"
			// state whose value differs from the received one
			if (theFinalState == null)
			{
				// NOT_EQUAL states are considered only when nothing matched above. With no states
				// configured at all, the image is left unchanged.
				Iterator<IndicatorStateInfo> iterator = m_aStateInfo.iterator();
				while (iterator.hasNext())
				{
					IndicatorStateInfo currentState = iterator.next();
					if (currentState.m_nCondition == CONTITION_STATE_NOT_EQUAL
							&& currentState.m_szValue.equals(szValue) == false)
					{
						theFinalState = currentState;
						break;
					}
				}
			}

			// Set the image based on the found value if it matches
			if (theFinalState != null)
			{
				// Show the image in the control
				m_ctrl.setImageBitmap(m_parentSkin.GetTheme().GetImage(
						theFinalState.m_szBmpImageSignature));
			}
			else if (m_aStateInfo.size() > 0)
			{
				// Nothing matched, just use the first state
				theFinalState = m_aStateInfo.get(0);
				m_ctrl.setImageBitmap(m_parentSkin.GetTheme().GetImage(
						theFinalState.m_szBmpImageSignature));

			}
		}
		else
		{
			// With ST_VAL 10, a value of 12 gives index 3. Any result outside the list falls back
			// to slice 0. Configured states are not used in this mode.
			int ldRelativeImageIndex = ((int) Math.round(ldNumericValue))
					- m_nStartingPropertyMapValue + 1;
			if (ldRelativeImageIndex < 0
					|| ldRelativeImageIndex >= m_aBitmapSignatures.size())
			{
				// Out of boundaries, just set to first image
				ldRelativeImageIndex = 0;
			}
			m_ctrl.setImageBitmap(m_parentSkin.GetTheme().GetImage(
					m_aBitmapSignatures.get(ldRelativeImageIndex)));
		}
	}
}
