/*
 * Forwards a press to the directory control named by SOURCE_CONTROL by calling its onSelect.
 * Images are loaded in Init, or in Activate when the theme loads them on demand.
 */
package com.elrovo.housebot.softwareremote.Theme;

import org.w3c.dom.Element;

public class SkinButtonSelect extends SkinButton {
	 /**
	  * Directory control found by the last lookup; stays null until one is found.
	  */
	 SkinDirectory m_dir = null;
	    String m_szDirControlName;
	    
	    public SkinButtonSelect(Element elXML, int nID, Skin parentSkin)
	    {
	        super(elXML, nID, parentSkin);
	        m_szDirControlName = ConfigFileHelper.GetString(elXML, "SOURCE_CONTROL");
	    }
	    /// Init
	//
	    public /*virtual*/ boolean Init()
	    {
	        boolean bRetVal = super.Init();

	        if(bRetVal)
	        {
	            if(!m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
	                return(super.StandardButtonInit());
	        }
	        return(bRetVal);
	    }

	    //// Activate
	///
	    public /*virtual*/ void Activate(boolean bForce)
	    {
	        super.Activate(bForce);
	        if(m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
	            StandardButtonInit();
	    }
	    
	    public void onButtonAction(boolean bDelayed)
	    {
	        super.onButtonAction(bDelayed);
	        m_dir = LookupControl();     			
	        // If no control is found, the press does nothing beyond the base handling, and the
	        // lookup is tried again on the next press.
	        if (m_dir == null)
	            return;
	        
			m_dir.onSelect();	
	    }

	    /////// LookupControl
	    //
	    private SkinDirectory LookupControl()
	    {
	        // Once found, the control is reused without asking the skin again.
	        if(m_dir != null)
	        {
	            return(m_dir);
	        }
	        return(m_parentSkin.GetDirectoryControl(m_szDirControlName));
	    }
}
