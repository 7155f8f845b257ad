/*
 * Sends a configured value to a device property when pressed. Activate resolves the device ID,
 * property ID and value from the skin's context, and each press sends the set stored by the latest
 * Activate.
 */
package com.elrovo.housebot.softwareremote.Theme;

import org.w3c.dom.Element;

public class SkinButtonSingleProp extends SkinButton {
	
	public SkinButtonSingleProp(Element elXML, int nID, Skin parentSkin)
	{
		super(elXML, nID, parentSkin);
	}

    /// Init
    //
    public /*virtual*/ boolean Init()
    {
        boolean bRetVal = super.Init();
        if(bRetVal)
        {
            // With on-demand loading, Init succeeds without images and Activate loads them.
            if(!m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
                return(super.StandardButtonInit());
        }
        return(bRetVal);
    }

    //////// onButtonAction
    /////
    // Description: This function is called when the button is pressed
    public void onButtonAction(boolean bDelayed)
    {
        super.onButtonAction(bDelayed);
        m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID, m_commonProperties.m_szPropertyValue);
    }

    //////// Activate
    /////
    public  /*virtual*/ void Activate(boolean bForce)
    {
        super.Activate(bForce);

        // The target is resolved again on each activation, so a press always uses the context in
        // effect when the button was last activated.
        Skin.ContextInfo contextInfo = m_parentSkin.GetContextInfo(m_elementConfig, "D_ID", "P_ID");
        m_commonProperties.m_nDeviceID = contextInfo.m_nDeviceID;
        m_commonProperties.m_nPropertyID = contextInfo.m_nPropertyID;
        m_commonProperties.m_szPropertyValue = m_parentSkin.GetContextPropertyValueInfo(m_elementConfig);
        // With on-demand loading, images are loaded here instead of in Init.
        if(m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
            StandardButtonInit();
    }
}
