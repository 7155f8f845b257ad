/*
 * Base class for skin controls that are configured from an XML element. It binds one Android View,
 * keeps that View's focus state in step with the parent skin, and gives subclasses helpers for
 * drawing text and tinting bitmaps. Init must run before Activate or Deactivate, because both act
 * on the bound View when focus handling is enabled. OverlayText builds its typeface through
 * CreateTypeface and FindFont and passes the text through EncodeText. adjustColor tints a bitmap
 * through RGBtoHSL, HSLtoRGB and HueToRGB. The empty methods at the end are no-op hooks that
 * subclasses can override.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.elrovo.housebot.softwareremote.FontManager;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Element;

abstract public class SkinControlBase
{
    /**
     * Holds one colour's channels, each on a 0..255 scale, as HSLtoRGB returns them.
     */
    public static class RGBQUAD
    {
        int rgbBlue;
        int rgbGreen;
        int rgbRed;
    }

    public int m_nResourceID = 0;
    /**
     * Focus handling happens only when this is true and the main helper has control focus enabled.
     */
    public boolean m_bFocusable;

    protected CommonProperties m_commonProperties;
    protected Element m_elementConfig;
    protected Skin m_parentSkin;

    protected boolean m_bHasFocus = false;
    /**
     * SkinDial.DrawValue reads this to decide whether to tint its pointer with the focus colour.
     */
    protected boolean m_FocusSelected = false;

    private boolean m_bNotificationActive = false;

    protected View m_viewCtrl = null;

    /**
     * CommonProperties is parsed from the element right away, so text, font, offset and z-order
     * settings are known before Init.
     */
    public SkinControlBase(Element elementConfig, int nResourceID, Skin parentSkin, boolean bFocusable)
    {
        m_elementConfig = elementConfig;
        m_commonProperties = new CommonProperties(elementConfig);
        m_nResourceID = nResourceID;
        m_parentSkin = parentSkin;
        m_bFocusable = bFocusable;
    }

    public boolean Init(View ctrl)
    {
        m_viewCtrl = ctrl;
        m_viewCtrl.setId(m_nResourceID);
        // This is the same condition that Activate and Deactivate test, so a non-focusable control
        // never reports focus to the parent skin.
        if(m_bFocusable && m_parentSkin.GetTheme().GetMainHelper().m_bControlFocusEnabled)
        {
            m_viewCtrl.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    // the selected control is not cleared when focus is lost
                    m_bHasFocus = hasFocus;
                    if (hasFocus)
                    {
                        m_parentSkin.SetControlWithFocus(SkinControlBase.this);
                    }
                    // This runs on both gaining and losing focus, so subclasses can switch their
                    // colouring either way.
                    SetFocusColor(hasFocus);
                }
            });
        }
        return true;
    }

    public void LayoutControl()
    {

    }

    public View GetControl()
    {
        return m_viewCtrl;
    }

    public Skin GetParentSkin()
    {
        return m_parentSkin;
    }

    public void SetNotificationActive(boolean bActive)
    {
        m_bNotificationActive = bActive;
    }
    public boolean IsNotificationActive()
    {
        return m_bNotificationActive;
    }

    /**
     * bAll is not read here.
     */
    public void Activate(boolean bAll)
    {
        if(m_bFocusable && m_parentSkin.GetTheme().GetMainHelper().m_bControlFocusEnabled) {
            m_viewCtrl.setFocusableInTouchMode(true);
            m_viewCtrl.setFocusable(true);
        }
    }

    public void Deactivate()
    {
        if(m_bFocusable && m_parentSkin.GetTheme().GetMainHelper().m_bControlFocusEnabled) {
            m_viewCtrl.setFocusableInTouchMode(false);
            m_viewCtrl.setFocusable(false);
        }
    }

    /**
     * The lookup order is the exact italic and weight first, then the regular variant of the same
     * name, then Typeface.create. For example, a bold italic request with only the regular server
     * font installed loads that regular file. The retry is skipped when the request was already
     * regular, because it would only repeat the first lookup.
     */
    protected Typeface CreateTypeface(String szName, boolean bItalic, int nWeight)
    {
        Typeface myTypeface = FindFont(szName, bItalic, nWeight);
        if(myTypeface == null) {
            // fall back to the regular variant of the font
            if (bItalic || nWeight != 400) {
                myTypeface = FindFont(szName, false, 400);
            }
        }

        if(myTypeface == null)
            myTypeface = Typeface.create(szName, FontManager.FontInfo.GetStyleType(bItalic, nWeight));

        return myTypeface;
    }

    /**
     * The system-font map is checked first and gives a platform typeface by name and style. The
     * server-font map is tried only after that, and it loads the typeface from its file path. The
     * method returns null when neither map has the key.
     */
    private Typeface FindFont(String szName, boolean bItalic, int nWeight)
    {
        Typeface myTypeface = null;

        String szKey = FontManager.FontInfo.GetSignature(szName, bItalic, nWeight);
        FontManager.FontInfo fontInfo = m_parentSkin.GetTheme().m_mapSystemFonts.get(szKey);
        if(fontInfo != null)
            myTypeface = Typeface.create(szName, fontInfo.GetStyleType());
        else
        {
            fontInfo = m_parentSkin.GetTheme().m_mapServerFonts.get(szKey);
            if(fontInfo != null)
                myTypeface = Typeface.createFromFile(fontInfo.GetPath());
        }

        return myTypeface;
    }

    /**
     * Returns a new ARGB_8888 bitmap and leaves img unchanged. Each pixel's gray level becomes the
     * lightness of a colour that has the target's hue and saturation, and that colour is blended
     * with the original pixel. Alpha is kept for every pixel. A mask whose size differs from img
     * is ignored.
     */
    public static Bitmap adjustColor(Bitmap img, int nColor, Bitmap mask)
    {
        int width = img.getWidth();
        int height = img.getHeight();

        int[] pixels = new int[width * height];
        int[] pixelsNew = new int[width * height];

        int[] pixelsMask = null;
        img.getPixels(pixels, 0, width, 0, 0, width, height);

        //to detect mask pixels
        int maskWidth = 0, maskHeight = 0, lMaskSize = 0;
        if(mask != null)
        {
            maskWidth = mask.getWidth();
            maskHeight = mask.getHeight();

            if((maskWidth != width) || (maskHeight != height))
            {
                mask = null;
            }
            else
            {
                lMaskSize = maskWidth * maskHeight;
                pixelsMask = new int[lMaskSize];
                mask.getPixels(pixelsMask, 0, maskWidth, 0, 0, maskWidth, maskHeight);
            }
        }

        RGBQUAD rgbColor = new RGBQUAD();

        int nRed = Color.red(nColor);
        int nGreen = Color.green(nColor);
        int nBlue = Color.blue(nColor);

        // RGBtoHSL returns lightness, saturation, hue in that order
        float[] fHslColor = RGBtoHSL(nRed, nGreen, nBlue);
        float dHue = fHslColor[2];
        float dSaturation = fHslColor[1];
        float dLightness = fHslColor[0];

        // Lightness is on a 0..255 scale, so dividing by 240 and subtracting from 1 inverts it,
        // and the clamps keep the result in 0..1. White gives L 255, which clamps to 0, so no tint
        // is applied. Black gives L 0, which means full tint.
        dLightness = 1 - dLightness / 240;

        if (dLightness < 0)
            dLightness = 0;

        if (dLightness > 1)
            dLightness = 1;

        // also blend with input color
        int nBlend = (int)(dLightness * 256);
        // The two weights add up to 256, so the >> 8 below normalises the blend. For pure red, L
        // is 128, dLightness is about 0.467, and nBlend is 119 against 137. Each channel therefore
        // ends up about 46% tint.
        int nInvBlend = 256 - nBlend;

        int lPixel = 0;
        long lRow = 0;
        int nR, nG, nB, nGray;

        while (lRow < height)
        {
            long lPos = 0;
            while (lPos < width)
            {
                nR = Color.red(pixels[lPixel]);
                nG = Color.green(pixels[lPixel]);
                nB = Color.blue(pixels[lPixel]);

                if(pixelsMask != null && lPixel < lMaskSize)
                {
                    // A mask pixel with zero RGB, whatever its alpha, keeps the source pixel
                    // unchanged.
                    if((pixelsMask[lPixel] & 0xFFFFFF) == 0)  //ignore color
                    {
                        pixelsNew[lPixel] = pixels[lPixel];
                        lPos++;
                        lPixel++;
                        continue;
                    }
                }

                // The weights 306, 601 and 117 add up to 1024, so the shift divides by 1024. A
                // pixel with 100 in every channel stays at 100.
                nGray = (nR * 306 + nG * 601 + nB * 117) >> 10;
                // The array is reused in HSLtoRGB's order, which is hue, saturation, then
                // lightness. The pixel's gray level takes the place of lightness.
                fHslColor[0] = dHue;
                fHslColor[1] = dSaturation;
                fHslColor[2] = nGray;

                rgbColor = HSLtoRGB(fHslColor);
                // blend with saved color 
                nR = (rgbColor.rgbRed * nBlend) + (nR * nInvBlend);
                nR >>= 8;

                nG = (rgbColor.rgbGreen * nBlend) + (nG * nInvBlend);
                nG >>= 8;

                nB = (rgbColor.rgbBlue * nBlend) + (nB * nInvBlend);
                nB >>= 8;

                int nAlpha = Color.alpha(pixels[lPixel]);
                pixelsNew[lPixel] = Color.argb(nAlpha, nR, nG, nB);

                lPos++;
                lPixel++;
            }
            lRow++;
        }
		return Bitmap.createBitmap(pixelsNew, width, height, Bitmap.Config.ARGB_8888);

    }

    /**
     * Hue, saturation and lightness all come in on a 0..255 scale. Hue is rescaled to degrees, and
     * the other two are rescaled to 0..1. The channels are truncated, not rounded. For example,
     * hue 170 is 240 degrees, so blue takes fM2 and red and green take fM1.
     */
    public static RGBQUAD HSLtoRGB(float[] fHslColor)
    {
        float fRed, fGreen, fBlue;
        float fHue = (fHslColor[0] * 360) / (float)255;
        float fSaturation = fHslColor[1] / (float)255;
        float fLightness = fHslColor[2] / (float) 255;
        float fM2;

        if (fLightness <= 0.5)
            fM2 = fLightness * (1 + fSaturation);
        else
            fM2 = fLightness + fSaturation - fLightness * fSaturation;

        float fM1 = 2 * fLightness - fM2;
        if (fSaturation == 0)
        {
            long lLightness = (long)(fLightness * 255);
            fRed = fGreen = fBlue = lLightness;
        }
        else
        {
            // Red and blue sample the hue 120 degrees either side of green's hue. HueToRGB wraps
            // each shifted hue by one turn.
            fRed = (long)(255 * HueToRGB(fM1, fM2, fHue + 120));
            fGreen = (long)(255 * HueToRGB(fM1, fM2, fHue));
            fBlue = (long)(255 * HueToRGB(fM1, fM2, fHue - 120));
        }

        RGBQUAD rgbColor = new RGBQUAD();
        rgbColor.rgbRed = (int)fRed;
        rgbColor.rgbGreen = (int)fGreen;
        rgbColor.rgbBlue = (int)fBlue;

        return rgbColor;
    }

    /**
     * All three values are integers on 0..255 scales, with rounding terms added before each
     * division. Hue uses about 42 steps per sixth of the circle. Pure red (255, 0, 0) gives
     * lightness 128, saturation 255 and hue 0.
     */
    public static float[] RGBtoHSL(int nR, int nG, int nB)
    {
        int nMax = Math.max(Math.max(nR, nG), nB);
        int nMin = Math.min(Math.min(nR, nG), nB);
        int  nH, nS, nL;

        nL = ((nMax + nMin) * 255 + 255) / 510;
        
        // A gray input has no hue, so 170 is returned along with zero saturation.
        if (nMax == nMin)
        {
            nH = 170;
            nS = 0;
        }
        else
        {
            // Neither divisor can be zero here, because max differs from min.
            if (nL <= 127)
                nS = ((nMax - nMin) * 255 + (nMax + nMin) / 2) / (nMax + nMin);
            else
                nS = ((nMax - nMin) * 255 + (510 - nMax - nMin) / 2) / (510 - nMax - nMin);

            // Each term measures how far a channel sits below the max, scaled to 0..42. The
            // channel that holds the max decides which difference forms the hue.
            nH = ((nMax - nR) * 42 + (nMax - nMin) / 2) / (nMax - nMin);
            int nH1 = ((nMax - nG) * 42 + (nMax - nMin) / 2) / (nMax - nMin);
            int nH2 = ((nMax - nB) * 42 + (nMax - nMin) / 2) / (nMax - nMin);

            if (nR == nMax)
                nH = nH2 - nH1;
            else if (nG == nMax)
            {
                nH = 85 + nH - nH2;
            }
            else
            {
                nH1 = 170 + nH1 ;
                nH = nH1 - nH;
            }
            if (nH > 255)
                nH = nH - 255;
        }
        float[] fHSLValues = new float[3];
        fHSLValues[0] = nL;
        fHSLValues[1] = nS;
        fHSLValues[2] = nH;
        return fHSLValues;
    }

    /**
     * Text is wrapped to the clip width. Centring uses the clip's width and height, while the
     * translation applies from the canvas origin.
     */
    protected void OverlayText(Canvas canvas)
    {
        CharSequence szText;
        int x = 0;
        int y = 0;

        if(m_commonProperties.m_szText.isEmpty())
            return;

        TextPaint textPaint = new TextPaint();
        Typeface typeface = CreateTypeface(m_commonProperties.m_szFontName, m_commonProperties.m_bFontItalics, m_commonProperties.m_nFontWeight);
        textPaint.setTypeface(typeface);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(m_commonProperties.m_nFontColor);
        textPaint.setAlpha(255);
        textPaint.setTextSize(ConvertFontPointSizeToPixels(m_commonProperties.m_nFontSize));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float descent = fm.descent;
        float ascent = fm.ascent;
        int allTextHeight = (int)Math.ceil(descent - ascent);

        szText = EncodeText(m_commonProperties.m_szText);

        Rect bounds = canvas.getClipBounds();
        int nWidth = bounds.width();
        int nHeight = bounds.height();

        Layout layout = new StaticLayout(szText, textPaint, nWidth , Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        if(layout.isRtlCharAt(0))
            layout = new StaticLayout(szText, textPaint, nWidth, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);

        int textHeight = layout.getHeight();

        //get max width, width is wrapped
        int nLineCount;
        int nWidthX = 0;
        nLineCount = layout.getLineCount();
        // Centring uses the widest wrapped line. For example, a 200-pixel clip with a widest line
        // of 80 gives x = 60.
        for(int i = 0; i < nLineCount; i++)
        {
            nWidthX = (int)Math.max(nWidthX, layout.getLineWidth(i));
        }

        // an offset of -1 centers the text
        x = m_commonProperties.m_nXOffset;
        y = m_commonProperties.m_nYOffset;
        if(m_commonProperties.m_nXOffset == -1)
            x = (nWidth /2) - (nWidthX / 2);
        if (m_commonProperties.m_nYOffset == -1)
            y = (nHeight / 2) - (textHeight / 2);

        // Saving and restoring the canvas keeps the translation from affecting later drawing.
        canvas.save();

        // draw at x and y
        canvas.translate(x, y);
        layout.draw(canvas);

        canvas.restore();
    }

    public int GetZOrder()
    {
        return m_commonProperties.m_nZorder;
    }

    /**
     * For the charset checked below, each char becomes one byte through ISO-8859-1, and those
     * bytes are decoded as windows-1255. Text in any other charset is returned unchanged.
     */
    protected String EncodeText(String szText)
    {
        String szDest = szText;
        byte[] pBytes;
        try
        {
            if(m_commonProperties.m_nFontCharset == 0xB1 /* Hebrew charset */)
            {
                pBytes = szText.getBytes("ISO-8859-1");
                szDest = new String(pBytes, "windows-1255");
            }

        }catch(UnsupportedEncodingException e)
        {
            // keep the text unchanged
        }
        return szDest;
    }

    /**
     * fH is in degrees and is wrapped by at most one turn. The result ramps up from fM1 below 60,
     * holds at fM2 up to 180, ramps back down until 240, and stays at fM1 after that.
     */
    public static float HueToRGB(float fM1, float fM2, float fH)
    {
        // Adjust hue 
        if (fH > 360)
            fH -= 360;
        else if (fH < 0)
            fH += 360;

        // Return r, g, or b 
        if (fH < 60)
            return(fM1 + (fM2 - fM1) * fH / 60);
        else if (fH < 180)
            return(fM2);
        else if (fH < 240)
            return(fM1 + (fM2 - fM1) * (240 - fH) / 60);
        else
            return(fM1);

    }
    /**
     * Points are scaled by 0.8, except that 18 to 25 map in pairs to 15, 16, 17 and 18. For
     * example, 12 gives 9.6 and 24 gives 18 instead of 19.2.
     */
    protected float ConvertFontPointSizeToPixels(int nPointSize)
    {
        float fPixelsSize = (float)nPointSize * 0.80f;;
        switch (nPointSize)
        {
            case 18:
            case 19:
                fPixelsSize = 15.0f;
                break;
            case 20:
            case 21:
                fPixelsSize = 16.0f;
                break;
            case 22:
            case 23:
                fPixelsSize = 17.0f;
                break;
            case 24:
            case 25:
                fPixelsSize = 18.0f;
                break;
            default:
                //extrapolation
                fPixelsSize = (float)nPointSize * 0.80f;
        }
        return fPixelsSize;
    }

    public void SetFocusColor(boolean bHasFocus)
    {

    }

    /**
     * These hooks do nothing by default.
     */
    public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID, String szValue)
    {

    }

    public void onDynamicImageHasChanged(String szSignature)
    {

    }
    public void onDirectoryListingHasChanged(String szPath)
    {

    }
    public void onBatteryLevelHasChanged(int nBatteryLevel)
    {

    }
    public void onConnectivityStateChanged(boolean bConnected)
    {

    }

}
