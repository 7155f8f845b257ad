package com.elrovo.housebot.softwareremote.Theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.elrovo.housebot.softwareremote.Network.ClientGetFileMessage;

import java.io.File;
import java.io.FileFilter;

import org.w3c.dom.Element;

public class SkinImage extends SkinControlBase
{
	// Private Data
	private int m_nImageType;
	private String m_szImageSignature = null;
	private String m_szMaskImageSignature = null;
	protected HBImageView m_ctrl;
	private int m_nImagePositionType;
	private int m_nDevicePositionID = 0;
	private int m_nPropertyXID = 0;
	private int m_nPropertyYID = 0;

	/**
	 * ImageView that draws the owning SkinImage's overlay text on top of the bitmap.
	 */
	protected class HBImageView extends ImageView
	{
		SkinImage m_skinImage = null;

		public HBImageView(Context context, SkinImage skinImage)
		{
			super(context);
			m_skinImage = skinImage;
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// Any exception from drawing or from the overlay is caught so it does not leave
			// onDraw. The user sees a toast and the rest of the overlay is skipped.
			try
			{
				super.onDraw(canvas);
				m_skinImage.OverlayText(canvas);
			}
			catch (Exception e)
			{
				m_skinImage.GetParentSkin().GetTheme()
						.GetMainHelper()
						.DisplayToastMessage("Unable to display image.");
			}
		}
	}

	public SkinImage(Element elementConfig, int nResourceID, Skin parentSkin)
	{
		super(elementConfig, nResourceID, parentSkin, false);
		// Read in the Image Type
		m_nImageType = ConfigFileHelper.GetInt(elementConfig, "I_TYPE");

		// Read in the Image Position Type
		m_nImagePositionType = ConfigFileHelper
				.GetInt(elementConfig, "I_PTYPE");
		m_nDevicePositionID = ConfigFileHelper.GetInt(elementConfig, "P_DID");
		m_nPropertyXID = ConfigFileHelper.GetInt(elementConfig, "P_X_ID");
		m_nPropertyYID = ConfigFileHelper.GetInt(elementConfig, "P_Y_ID");

		// Create my control
		m_ctrl = new HBImageView(m_parentSkin.GetTheme().GetMainHelper()
				.m_Context, this);
	}

	@SuppressWarnings("deprecation")
	public boolean Init()
	{
		// Initialize the base class
		super.Init(m_ctrl);

		// Import the image from the Theme file
		boolean bSuccess = true;
		// In on-demand mode nothing is loaded here. Activate loads the image and Deactivate
		// releases it, so until Activate there is no bitmap and LayoutControl does nothing.
		if (m_parentSkin.GetTheme().AreImagesLoadedOnDemand() == false)
		{
			String szFilePath = m_parentSkin.GetTheme().GetMainHelper()
					.GetConfigFilePath(
							m_commonProperties.m_szImagePathAndFileName);
			bSuccess = LoadImageFile(szFilePath);
		}

		return bSuccess;
	}

	@SuppressWarnings("deprecation")
	private boolean LoadImageFile(String szFilePath)
	{
		String szMaskFilePath = ConfigFileHelper.GetString(
				m_elementConfig, "M_FILE");
		// The mask path is resolved and its signature kept so Deactivate can release it. With no
		// mask, LoadImage receives an empty string.
		if (!szMaskFilePath.isEmpty())
		{
			szMaskFilePath = m_parentSkin.GetTheme().GetMainHelper()
					.GetConfigFilePath(szMaskFilePath);
			m_szMaskImageSignature = m_parentSkin.GetTheme()
					.GetImageSignature(szMaskFilePath,
							Color.BLACK,
							255, 0,
							false, -1, -1, "");
		}
		// The old signature is kept so it is released only after the control has the new bitmap.
		// Nothing is released when the new signature equals the old one. If no bitmap comes back,
		// the signature is still replaced and the old image is kept.
		String szOldImageSignature = m_szImageSignature;
		m_szImageSignature = m_parentSkin.GetTheme().LoadImage(szFilePath,
				m_commonProperties.m_nTransaprentColor,
				m_commonProperties.m_nTransparencyLevel,
				m_commonProperties.m_nColorAdjustColor,
				m_commonProperties.m_bKeepAspectRatio,
				m_commonProperties.m_nScaledCx, m_commonProperties.m_nScaledCy,
				szMaskFilePath);

		Bitmap bitmap = m_parentSkin.GetTheme().GetImage(m_szImageSignature);
		if (bitmap != null)
		{
			// Set the image for the control
			m_ctrl.setImageBitmap(bitmap);

			// If we replaced an existing image, release the older version
			if (szOldImageSignature != null
					&& !szOldImageSignature.equals(m_szImageSignature))
			{
				// If it's anything other than the shared theme image, then and
				// only then do we need to release it
				if (szOldImageSignature
						.contains("/files/config/themes/Images"))
				{
					m_parentSkin.GetTheme().ReleaseImage(szOldImageSignature,
							true);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void LayoutControl()
	{
		// Get the bitmap containing image
		Bitmap bitmap = m_parentSkin.GetTheme().GetImage(m_szImageSignature);
		if (bitmap != null)
		{
			int yHeight = bitmap.getHeight();
			int xWidth = bitmap.getWidth();
			// The control takes the bitmap's own size at the configured X,Y, not CX/CY.
			m_ctrl.layout(m_commonProperties.m_nX, m_commonProperties.m_nY,
					m_commonProperties.m_nX + xWidth, m_commonProperties.m_nY
							+ yHeight);
		}
	}

	@Override
	public void Activate(boolean bRestoring)
	{
		// If we are in OnDemand image mode, then we need to cache the
		// image inside activate
		if (m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
		{
			String szFilePath = m_parentSkin.GetTheme().GetMainHelper()
					.GetConfigFilePath(
							m_commonProperties.m_szImagePathAndFileName);
			LoadImageFile(szFilePath);
		}

		// Type 1 images follow a device property whose value names the image file. Position type 1
		// takes X and Y from two properties of one device.
		if (m_nImageType == 1)
		{
			// Get the Device ID
			Skin.ContextInfo ctxInfo = m_parentSkin.GetContextInfo(m_elementConfig,
					"D_ID", "P_ID");
			// The resolved IDs are stored so Deactivate unsubscribes from the same property.
			m_commonProperties.m_nDeviceID = ctxInfo.m_nDeviceID;
			m_commonProperties.m_nPropertyID = ctxInfo.m_nPropertyID;

			// Subscribe for property changes from the Core
			m_parentSkin
					.GetTheme()
					.GetMainHelper()
					.SubscribeToPropertyChange(this,
							m_commonProperties.m_nDeviceID,
							m_commonProperties.m_nPropertyID, bRestoring);
		}

		// If Image Position type is Dynamic, then subscribe to the X and Y
		// Positions
		if (m_nImagePositionType == 1)
		{
			// Subscribe for property changes from the Core
			m_parentSkin.GetTheme().GetMainHelper()
					.SubscribeToPropertyChange(this, m_nDevicePositionID,
							m_nPropertyXID, bRestoring);
			m_parentSkin.GetTheme().GetMainHelper()
					.SubscribeToPropertyChange(this, m_nDevicePositionID,
							m_nPropertyYID, bRestoring);
		}

		// Both IDs must be positive. Deactivate checks the same condition, so subscriptions stay
		// paired.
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
		// If we are in OnDemand image mode, then we need to release the
		// image inside deactivate
		if (m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
		{
			m_parentSkin.GetTheme().ReleaseImage(m_szImageSignature, false);
			if (m_szMaskImageSignature != null)
			{
				m_parentSkin.GetTheme()
						.ReleaseImage(m_szMaskImageSignature, false);
			}
		}

		// Unsubscribe from property change
		if (m_nImageType == 1)
		{
			m_parentSkin
					.GetTheme()
					.GetMainHelper()
					.UnsubscribeToPropertyChange(this,
							m_commonProperties.m_nDeviceID,
							m_commonProperties.m_nPropertyID);
		}

		// If Image Position type is Dynamic, unsubscribe to the X and Y
		// Positions
		if (m_nImagePositionType == 1)
		{
			m_parentSkin.GetTheme().GetMainHelper()
					.UnsubscribeToPropertyChange(this, m_nDevicePositionID,
							m_nPropertyXID);
			m_parentSkin.GetTheme().GetMainHelper()
					.UnsubscribeToPropertyChange(this, m_nDevicePositionID,
							m_nPropertyYID);
		}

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

	@SuppressWarnings("deprecation")
	@Override
	public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID,
			String szValue)
	{
		if (m_nImageType == 1
				&& nDeviceID == m_commonProperties.m_nDeviceID
				&& nPropertyID == m_commonProperties.m_nPropertyID
				&& ((szValue.isEmpty() == false)))
		{
			// Load the new image
			final String szFileName;
			int nCheckSum = 0;
			boolean bFileExists = false;

			// Path separators and drive colons become '-', so a value like "C:\pics\a.png" matches
			// any file in Images whose name ends with "C--pics-a.png".
			String szFilenameMatch = szValue.replace("\\", "-")
					.replace(":", "-");
			String szFilePath = m_parentSkin.GetTheme().GetMainHelper()
					.GetConfigFilePath("Images");
			// listFiles returns null when the folder is missing, which is handled below as no
			// local file. If several files match, the first one is taken, and File.listFiles gives
			// no order.
			final File[] files = new File(szFilePath).listFiles(new FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					return f.getName().endsWith(szFilenameMatch);
				}
			});

			if (files != null && files.length > 0)
			{
				// Load in the new image file (same as init, but without the
				// control initialization)
				szFileName = files[0].getPath();

				LoadImageFile(szFileName);

				// Looks like it matched a file, load it and set the checksum
				nCheckSum = m_parentSkin.GetTheme().GetFileChecksum(
						files[0].getPath());
				bFileExists = true;
			}

			// Send an asynchronous message to the server to get the file
			if (m_parentSkin.GetTheme().GetMainHelper() != null)
			{
				// The request is sent whether or not a local copy was found. It carries that flag
				// and the checksum, which is 0 when there is no local file.
				ClientGetFileMessage cgfMsg = new ClientGetFileMessage(
						m_nResourceID, bFileExists, nCheckSum, szValue);
				m_parentSkin.GetTheme().GetMainHelper().SendMessage(cgfMsg);
			}
		}
		else if (m_nImagePositionType == 1
				&& nDeviceID == m_nDevicePositionID
				&& (nPropertyID == m_nPropertyXID || nPropertyID == m_nPropertyYID)
				&& ((szValue.isEmpty() == false)))
		{
			// Save off the X or Y Property and reposition the window
			if (nPropertyID == m_nPropertyXID)
			{
				// Reached only when the property is not this image's own file property. Empty
				// values are ignored in both branches.
				m_commonProperties.m_nX = Math.round(Float.valueOf(szValue));
			}
			else if (nPropertyID == m_nPropertyYID)
			{
				m_commonProperties.m_nY = Math.round(Float.valueOf(szValue));
			}

			// Each coordinate update lays out at once, so separate X and Y updates each move the
			// control.
			LayoutControl();
		}

		// Check if we are targeting a device's property for a dynamic color
		// change
		if (nDeviceID == m_commonProperties.m_nDynamicColorDeviceID
				&& nPropertyID == m_commonProperties.m_nDynamicColorPropertyID)
		{
			// This is checked apart from the branches above, so one property can drive both the
			// image and the color.
			m_commonProperties.m_nFontColor = CommonProperties.ColorParser(
					szValue, 0, true);
			// Invalidate forces onDraw, which runs OverlayText again.
			m_ctrl.invalidate();
		}
	}

	/**
	 * The argument is already a full path, so it does not go through GetConfigFilePath.
	 */
	@Override
	public void onDynamicImageHasChanged(String szFullPathAndFileName)
	{
		// Load the new image file
		LoadImageFile(szFullPathAndFileName);
	}
}
