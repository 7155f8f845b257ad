/*
 * Draws a bar gauge from two images: a background and a value strip. Part of the strip, in
 * proportion to a numeric device property, is painted over the background. Init reads orientation,
 * range and offsets and loads both images into the theme's cache under the signatures kept here.
 * Activate resolves the device and property IDs and subscribes. Each change parses the value and
 * has DrawValue paint a fresh copy of the background. Deactivate unsubscribes with the same stored
 * IDs.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;

import org.w3c.dom.Element;

public class SkinGauge extends SkinControlBase
{
    protected boolean           m_bVerticalControl                  = false;
    /**
     * Keys into the theme's image cache returned by LoadImage. The bitmaps are fetched again by
     * these keys each time they are needed.
     */
    protected String            m_szBmpBackgroundSignature          = null;
    protected String            m_szBmpValueSignature               = null;
    protected int               m_nMinValue                 = 0;
    protected int               m_nMaxValue                 = 100;
    protected int               m_nValue                    = 0;
    /**
     * In vertical mode, VALUE_Y_OFFSET is the distance of the strip's bottom above the
     * background's bottom. In horizontal mode, VALUE_X_OFFSET is the strip's left edge.
     */
    protected int               m_nValueYOffset             = -1;
    protected int               m_nValueXOffset             = -1;

    /**
     * Built in a field initializer, which runs after the superclass constructor, so m_parentSkin
     * is available.
     */
    protected ImageView     m_ctrl              = new ImageView(m_parentSkin.GetTheme().GetMainHelper().m_Context);

    public SkinGauge(Element elementConfig, int resourceID, Skin In_parentSkin,boolean bFocusable)
    {
        super(elementConfig,resourceID,In_parentSkin,bFocusable);
    }

    public boolean Init()
    {
        if(super.Init(m_ctrl)==false)
            return false;

        String szOrientation = ConfigFileHelper.GetString(m_elementConfig,"ORIENTATION");
        // Only "V" selects a vertical gauge; any other value draws horizontally.
        if(szOrientation.equals("V") )
            m_bVerticalControl = true;

        m_nMaxValue = ConfigFileHelper.GetInt(m_elementConfig,"MAX");
        m_nMinValue = ConfigFileHelper.GetInt(m_elementConfig,"MIN");

        m_nValueYOffset = ConfigFileHelper.GetInt(m_elementConfig,"VALUE_Y_OFFSET");
        m_nValueXOffset = ConfigFileHelper.GetInt(m_elementConfig,"VALUE_X_OFFSET");

        String szImage = ConfigFileHelper.GetString(m_elementConfig,"BK_IMG");
        m_szBmpBackgroundSignature = LoadImageFile(m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(szImage),false);
        // Init fails if either image cannot be loaded. The value strip is loaded last, by
        // LoadValueBitmap.
        if(m_szBmpBackgroundSignature==null)
            return false;

        final Bitmap bitmap = m_parentSkin.GetTheme().GetImage(m_szBmpBackgroundSignature);
        if(bitmap==null)
            return false;

        m_ctrl.setImageBitmap(bitmap);

        return LoadValueBitmap();
    }

    @Override
    public void LayoutControl()
    {
        final Bitmap bitmap = m_parentSkin.GetTheme().GetImage(m_szBmpBackgroundSignature);
        final Bitmap values = m_parentSkin.GetTheme().GetImage(m_szBmpValueSignature);
        if(bitmap==null||values==null)
            return;

        // The control takes the background image's size, not the configured width and height.
        int nControlHeight = bitmap.getHeight();
        int nControlWidth  = bitmap.getWidth();

        m_ctrl.layout(  m_commonProperties.m_nX,
                        m_commonProperties.m_nY,
                        (m_commonProperties.m_nX + nControlWidth),
                        (m_commonProperties.m_nY + nControlHeight));
    }

    protected boolean LoadValueBitmap()
    {
        String     szImage = ConfigFileHelper.GetString(m_elementConfig,"VALUE_IMAGE");
        m_szBmpValueSignature = LoadImageFile(m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(szImage),true);
        return (m_szBmpValueSignature != null);
    }

    protected String LoadImageFile(String szFile, boolean bSecondColor)
    {
        int nColorOffset = m_commonProperties.m_nColorAdjustColor;
        // The value strip is recolored with ADJ_CLR2 (transparent by default) instead of the
        // adjust color used for the background.
        if(bSecondColor)
            nColorOffset = CommonProperties.ColorParser(m_elementConfig, "ADJ_CLR2", Color.TRANSPARENT, false);

        return m_parentSkin.GetTheme().LoadImage(szFile,
                                    m_commonProperties.m_nTransaprentColor,
                                    m_commonProperties.m_nTransparencyLevel,
                                    nColorOffset,
                                    false,
                                    -1,
                                    -1,
                                    "");

    }


    @Override
    public void Activate(boolean bRestoring)
    {
        super.Activate(bRestoring);
        Skin.ContextInfo info = m_parentSkin.GetContextInfo(m_elementConfig,"D_ID","P_ID");
        m_commonProperties.m_nDeviceID  = info.m_nDeviceID;
        m_commonProperties.m_nPropertyID= info.m_nPropertyID;

        m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(
                this,
                m_commonProperties.m_nDeviceID,
                m_commonProperties.m_nPropertyID,
                bRestoring);
    }

    @Override
    public void Deactivate()
    {
        super.Deactivate();
        m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this,m_commonProperties.m_nDeviceID,m_commonProperties.m_nPropertyID);
    }

    @Override
    public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID, String szValue)
    {
        try
        {
            // Decimal text is accepted and rounded, so "42.6" gives 43. Non-numeric text gives 0,
            // which is then clamped to the minimum.
            m_nValue = Math.round(Float.valueOf(szValue));
        }
        catch (NumberFormatException excp) {m_nValue=0;}

        DrawValue();
    }

    protected void DrawValue()
    {
        final Bitmap bitmap = m_parentSkin.GetTheme().GetImage(m_szBmpBackgroundSignature);
        final Bitmap values = m_parentSkin.GetTheme().GetImage(m_szBmpValueSignature);
        if(bitmap==null||values==null)
            return;

        // When MIN equals MAX, the clamped offset is 0 and 0/0 is NaN, which casts to 0, so no
        // fill is drawn.
        int nDiff = m_nMaxValue - m_nMinValue;
        // Clamp to the range, then shift by the minimum. For example, with range 10 to 30 a value
        // of 50 becomes 30, then 20 out of a span of 20.
        int nSafeValue = Math.max(m_nMinValue,m_nValue);
        nSafeValue = Math.min(m_nMaxValue,nSafeValue);

        nSafeValue -= m_nMinValue;

        Bitmap displayBitmap;
        Canvas canvas;

        try {
            // Drawing happens on a mutable copy so the cached background stays untouched. If
            // memory runs out, the image already shown is left as it is.
            displayBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            canvas = new Canvas(displayBitmap);
        }
        catch (OutOfMemoryError error)
        {
            return;
        }

        int nYOffset    = 0;
        int nSizeToCopy = 0;
        int nXOffset    = 0;

        if(m_bVerticalControl)
        {
            // The vertical fill grows upward. For example, with a strip 100 pixels tall, range 0
            // to 200 and value 50, 25 rows are kept: the clip starts 75 rows below the strip's
            // top. The strip is centred horizontally.
            nSizeToCopy = (int)(values.getHeight() * ((double)nSafeValue/(double)nDiff));
            if(nSizeToCopy > 0) {
                nXOffset = (bitmap.getWidth() / 2) - (values.getWidth() / 2);
                int nYCopyPoint = (values.getHeight() - nSizeToCopy);
                nYOffset = (bitmap.getHeight() - m_nValueYOffset - values.getHeight());

                canvas.clipRect(new Rect(0,nYOffset + nYCopyPoint,values.getWidth() + nXOffset,bitmap.getHeight() - m_nValueYOffset));
            }
        }
        else
        {
            // The horizontal fill grows rightward from VALUE_X_OFFSET, with the strip centred
            // vertically. For example, with width 80, range 10 to 30 and value 25, the fill is
            // 80*15/20 = 60 pixels.
            nSizeToCopy = (int)(values.getWidth() * ((double)nSafeValue/(double)nDiff));
            if(nSizeToCopy > 0){
                nYOffset = ( bitmap.getHeight() / 2 ) - ( values.getHeight() / 2 );
                nXOffset = m_nValueXOffset;

                canvas.clipRect(new Rect(nXOffset,nYOffset,nXOffset + nSizeToCopy,nYOffset + values.getHeight()));
            }
        }

        // With zero fill, only the plain background copy is shown.
        if(nSizeToCopy>0) {
            canvas.drawBitmap(values,nXOffset,nYOffset,null);
        }

        m_ctrl.setImageBitmap(displayBitmap);
    }
}
