package com.elrovo.housebot.softwareremote.Theme;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.w3c.dom.Element;

/**
 * Text label whose TextView is supplied by the caller, so a subclass can pass its own control and
 * override GetLabelText.
 */
public class SkinLabel extends SkinControlBase
{
	private boolean m_bTransparentBackground;
	private int m_nTextAlignment = 0;
	private int m_nTextOffset = 0;
	protected TextView m_ctrl;

	public SkinLabel(Element elementConfig, int nResourceID, Skin parentSkin,
			TextView ctrl)
	{
		super(elementConfig, nResourceID, parentSkin, false);

		m_ctrl = ctrl;

		m_bTransparentBackground = ConfigFileHelper.GetBoolean(elementConfig,
				"TP_BK");
		m_nTextAlignment = ConfigFileHelper.GetInt(elementConfig, "T_ALMNT");
		m_nTextOffset = ConfigFileHelper.GetInt(elementConfig, "T_OSET");
	}

	public boolean Init()
	{
		// Call base method first
		super.Init(m_ctrl);

		// Setup the UI and the Control as needed
		Typeface typeFace = CreateTypeface(m_commonProperties.m_szFontName,
				m_commonProperties.m_bFontItalics, m_commonProperties.m_nFontWeight);
		m_ctrl.setTypeface(typeFace);
		m_ctrl.setText(GetLabelText());
		m_ctrl.setTextColor(m_commonProperties.m_nFontColor);
		// The size is converted from points to pixels and set in raw pixels, so no further scaling
		// is applied.
		m_ctrl.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ConvertFontPointSizeToPixels(m_commonProperties.m_nFontSize));
		m_ctrl.setAlpha(255);

		// Setup the text alignment
		int ldHorizTextAlignment;
		// Alignment 0, 1 and 2 map to left, center and right. Any other value leaves only TOP
		// gravity.
		switch (m_nTextAlignment)
		{
		case 0: // Left
			ldHorizTextAlignment = Gravity.LEFT;
			break;
		case 1: // Center
			ldHorizTextAlignment = Gravity.CENTER_HORIZONTAL;
			break;
		case 2: // Right
			ldHorizTextAlignment = Gravity.RIGHT;
			break;
		default: // No horizontal alignment
			ldHorizTextAlignment = 0;
			break;

		}
		m_ctrl.setGravity(Gravity.TOP | ldHorizTextAlignment);
		// Without the extra font padding, the text starts at the control's top edge.
		m_ctrl.setIncludeFontPadding(false);

		// If the offset is greater than zero, then add the padding as needed
		if (m_nTextOffset > 0)
		{
			// Only a left indent is applied. A zero or negative offset leaves the padding
			// untouched.
			m_ctrl.setPadding(m_nTextOffset, 0, 0, 0);
		}

		// If we have a solid background, set it here
		if (m_bTransparentBackground == false)
		{
			// A transparent label keeps the view's default background.
			m_ctrl.setBackgroundColor(m_commonProperties.m_nBackgroundColor);
		}

		return true;
	}

	@Override
	public void LayoutControl()
	{
		int yHeight = m_commonProperties.m_nCY;
		int xWidth = m_commonProperties.m_nCX;
		if (yHeight == 0 || xWidth == 0)
		{
			m_ctrl.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			yHeight = (yHeight == 0) ? m_ctrl.getMeasuredHeight() : yHeight;
			xWidth = (xWidth == 0) ? m_ctrl.getMeasuredWidth() : xWidth;
		}
		
		// Force an update to the layout
		m_ctrl.layout(m_commonProperties.m_nX, m_commonProperties.m_nY,
				m_commonProperties.m_nX + xWidth, m_commonProperties.m_nY + yHeight);
	}

	/**
	 * Both IDs must be positive. Deactivate tests the same condition, so subscribe and unsubscribe
	 * stay paired.
	 */
	@Override
	public void Activate(boolean bRestoring)
	{
		// Check to see if we need to add a subscription for dynamic color
		// changes
		if (m_commonProperties.m_nDynamicColorDeviceID > 0
				&& m_commonProperties.m_nDynamicColorPropertyID > 0)
		{
			// Subscribe for State changes
			m_parentSkin
					.GetTheme()
					.GetMainHelper()
					.SubscribeToPropertyChange(this,
							m_commonProperties.m_nDynamicColorDeviceID,
							m_commonProperties.m_nDynamicColorPropertyID,
							bRestoring);
		}
	}

	@Override
	public void Deactivate()
	{
		// Aside from color changes, there is nothing to deactivate
		if (m_commonProperties.m_nDynamicColorDeviceID > 0
				&& m_commonProperties.m_nDynamicColorPropertyID > 0)
		{
			// Unsubscribe for State changes
			m_parentSkin
					.GetTheme()
					.GetMainHelper()
					.UnsubscribeToPropertyChange(this,
							m_commonProperties.m_nDynamicColorDeviceID,
							m_commonProperties.m_nDynamicColorPropertyID);
		}
	}

	// Helper Methods
	// Allow derived class to get access to the text used in the label
	protected String GetLabelText()
	{
		// The configured text always goes through EncodeText before display.
		return EncodeText(m_commonProperties.m_szText);
	}

	protected boolean IsTransparentBackground()
	{
		return m_bTransparentBackground;
	}

	public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID,
			String szValue)
	{
		// Set the dynamic color for the UI
		if (nDeviceID == m_commonProperties.m_nDynamicColorDeviceID
				&& nPropertyID == m_commonProperties.m_nDynamicColorPropertyID)
		{
			m_commonProperties.m_nFontColor = CommonProperties.ColorParser(
					szValue, 0, true);
			// The TextView holds its own color, so the new value must be pushed to it.
			m_ctrl.setTextColor(m_commonProperties.m_nFontColor);
		}
	}
}
