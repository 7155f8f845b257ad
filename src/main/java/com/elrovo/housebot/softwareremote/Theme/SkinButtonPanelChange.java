/*
 * Switches the skin to another panel when pressed, using the panel name, open style, context and
 * close-on-switch flag read from the XML element. Standard button images are loaded in Init, or on
 * each Activate when the theme loads images on demand.
 */
package com.elrovo.housebot.softwareremote.Theme;

import org.w3c.dom.Element;

public class SkinButtonPanelChange extends SkinButton{
	/**
	 * Own reference to the parent skin, set in the constructor.
	 */
	private Skin m_parentSkin;
	private String m_szNewPanelName;
	private String m_szContext;
	private int m_nOpenStyle;
	private boolean m_bCloseOnSwitch;
	 public SkinButtonPanelChange(Element elXML, int nID, Skin parentSkin)
	    {
	        super(elXML, nID, parentSkin);
	        m_parentSkin = parentSkin;
	        m_szNewPanelName = ConfigFileHelper.GetString(elXML, "NEW_PANEL");
	        m_szContext = ConfigFileHelper.GetString(elXML, "CTX");
	        m_nOpenStyle = ConfigFileHelper.GetInt(elXML, "OP_STYLE");
	        m_bCloseOnSwitch = ConfigFileHelper.GetBoolean(elXML, "CLOSE_SW");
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

	    //// Activate
	    ///
	    public  /*virtual*/ void Activate(boolean bForce)
	    {
	        super.Activate(bForce);
	        if(m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
	            StandardButtonInit();
	    }

	    //// onButtonAction
	    ///
	    public void onButtonAction(boolean bDelayed)
	    {
	        super.onButtonAction(bDelayed);
	        // The current panel is closed only when the skin is of type POP and CLOSE_SW is set;
	        // other skin types ignore the flag.
	        boolean bClosePanel = m_parentSkin.GetType().equals("POP") && m_bCloseOnSwitch;
	        m_parentSkin.ActivatePanel(m_szNewPanelName, m_nOpenStyle, bClosePanel, m_szContext);
	    }

}
