/*
 * Holds the position, size, font, image, colour and device/property bindings of one themed
 * control, read from a DOM Element through ConfigFileHelper lookups keyed by short names. The
 * empty constructor keeps the field defaults. The Element constructor calls Init, which sets every
 * field except m_szMaskImagePathAndFileName, and sets the scaled size only when SCALE is set.
 * Colour strings pass through ColorParser, which turns the stored hex into an Android ARGB int by
 * swapping the red and blue bytes.
 */
package com.elrovo.housebot.softwareremote.Theme;

import org.w3c.dom.Element;

public class CommonProperties
{
    public int      m_nControlID = 0;
    public int      m_nDeviceID = 0;
    public int      m_nPropertyID = 0;
    public String   m_szPropertyValue = "";
    public String   m_szFontName = "";
    public int      m_nFontColor = 0;
    public int      m_nFontSize = 0;
    public int      m_nFontWeight = 0;
    public boolean  m_bFontItalics = false;
    public boolean  m_bFontUnderline = false;
    public int      m_nFontCharset = 0;
    public String   m_szImagePathAndFileName = "";
    public String   m_szMaskImagePathAndFileName = "";
    public int      m_nButtonTextDeviceID = 0;
    public int      m_nButtonTextPropertyID = 0;
    public int      m_nDynamicColorDeviceID = 0;
    public int      m_nDynamicColorPropertyID = 0;
    public int      m_nX = 0;
    public int      m_nY = 0;
    public int      m_nCX = 0;
    public int      m_nCY = 0;
    public boolean  m_bKeepAspectRatio = false;
    public boolean  m_bIsScaled = false;
    public int      m_nScaledCx = -1;
    public int      m_nScaledCy = -1;
    public int      m_nXOffset = 0;
    public int      m_nYOffset = 0;
    public int      m_nActionWhenPressed = 0;
    public String   m_szText = "";
    public int      m_nZorder = 0;
    public boolean  m_bHidden = false;
    public int      m_nTransparencyLevel = 0;
    public int      m_nBackgroundColor = 0;
    public int      m_nColorAdjustColor = 0;
    public int      m_nTransaprentColor = -1;

    public CommonProperties()
    {
    }

    public CommonProperties(Element element)
    {
        Init(element);
    }

    public void Init(Element element)
    {
        m_nControlID = ConfigFileHelper.GetInt(element, "C_ID");

        // Device element

        m_nDeviceID = ConfigFileHelper.GetInt(element, "D_ID");

        // Property element

        m_nPropertyID = ConfigFileHelper.GetInt(element, "P_ID");
        m_szPropertyValue = ConfigFileHelper.GetString(element, "P_VALUE");

        // Font element

        m_szFontName = ConfigFileHelper.GetString(element, "FNT");
        m_nFontSize = ConfigFileHelper.GetInt(element, "FNT_SZ");
        m_nFontWeight = ConfigFileHelper.GetInt(element, "FNT_WT");
        m_bFontItalics = ConfigFileHelper.GetBoolean(element, "FNT_IT");
        m_bFontUnderline = ConfigFileHelper.GetBoolean(element, "FNT_UL");
        m_nFontCharset = ConfigFileHelper.GetInt(element, "FNT_CSET");

        // Image element

        m_szImagePathAndFileName = ConfigFileHelper.GetString(element, "I_FILE");

        // Position element

        m_nX = ConfigFileHelper.GetInt(element, "X");
        m_nY = ConfigFileHelper.GetInt(element, "Y");
        m_bKeepAspectRatio = ConfigFileHelper.GetBoolean(element, "KASP");
        m_bIsScaled = ConfigFileHelper.GetBoolean(element, "SCALE");
        m_nCX = ConfigFileHelper.GetInt(element, "CX");
        m_nCY = ConfigFileHelper.GetInt(element, "CY");

        // Without SCALE, the scaled sizes are left as they were. A fresh object keeps -1, and a
        // second Init on an unscaled element keeps any earlier values.
        if (m_bIsScaled)
        {
            m_nScaledCx = ConfigFileHelper.GetInt(element, "S_CX");
            m_nScaledCy = ConfigFileHelper.GetInt(element, "S_CY");
        }

        // Offsets

        m_nXOffset = ConfigFileHelper.GetInt(element, "X_OFFSET", "X_TXT");
        m_nYOffset = ConfigFileHelper.GetInt(element, "Y_OFFSET", "Y_TXT");

        // Text

        m_szText = ConfigFileHelper.GetString(element, "TEXT");

        m_nZorder = ConfigFileHelper.GetInt(element, "ZORDR");
        m_bHidden = ConfigFileHelper.GetBoolean(element, "HID");

        m_nActionWhenPressed = ConfigFileHelper.GetInt(element, "ACT_PRESS");
        // TRAN_LEV is stored inverted against 255, so a file value of 55 gives 200 and 0 gives
        // 255.
        m_nTransparencyLevel = 255 - ConfigFileHelper.GetInt(element, "TRAN_LEV");

        // Colors

        m_nFontColor = ColorParser(element, "FNT_CLR", 0, true);

        m_nDynamicColorDeviceID = ConfigFileHelper.GetInt(element, "FNT_DYN_CLR_DID");
        m_nDynamicColorPropertyID = ConfigFileHelper.GetInt(element, "FNT_DYN_CLR_PID");

        m_nBackgroundColor = ColorParser(element, "BK_CLR", 0, true);
        m_nColorAdjustColor = ColorParser(element, "ADJ_CLR", 0xFF000000, false);
        m_nTransaprentColor = ColorParser(element, "TP_CLR", 0xFF000000, false);

        m_nButtonTextDeviceID = ConfigFileHelper.GetInt(element, "TXT_D_ID");
        m_nButtonTextPropertyID = ConfigFileHelper.GetInt(element, "TXT_P_ID");
    }

    public static int ColorParser(Element element, String szColorKey, int nDefault, boolean bIgnoreAlpha)
    {
        int nRet;
        String szColorString = ConfigFileHelper.GetString(element, szColorKey);

        // An empty value returns nDefault untouched, with no byte swap or alpha step.
        if (!szColorString.isEmpty())
        {
            nRet = ColorParser(szColorString, nDefault, bIgnoreAlpha);
        }
        else
        {
            nRet = nDefault;
        }

        return nRet;
    }

    public static int ColorParser(String szColor, int nDefault, boolean bIgnoreAlpha)
    {
        int nRet = nDefault;

        if (!szColor.isEmpty())
        {
            // Without this branch, the swap would give 0x00FFFFFF, and the alpha step would then
            // turn that into 0xFFFFFFFF.
            if (szColor.equalsIgnoreCase("ffffffff"))
            {
                nRet = 0xFF000000;
            }
            else
            {
                // Parsed as a long, so eight hex digits above 7FFFFFFF are read too. Text that is not
                // hex falls back to nDefault, which still goes through the swap below.
                try { nRet = (int) Long.parseLong(szColor, 16); } catch (Exception e) { nRet = nDefault; }

                // swap red and blue bytes
                nRet = ((nRet & 0x00FF0000) >> 16) + ((nRet & 0x000000FF) << 16) + (nRet & 0x0000FF00);

                // The swap keeps only the low three bytes, so the parsed top byte is always
                // dropped: "00336699" becomes 0x00996633. Subtracting 0x01000000 then borrows into
                // the empty top byte, giving 0xFF996633, which is an opaque colour in Android's
                // ARGB layout.
                if (bIgnoreAlpha)
                {
                    nRet -= 0x01000000;
                }
            }
        }

        return nRet;
    }
}
