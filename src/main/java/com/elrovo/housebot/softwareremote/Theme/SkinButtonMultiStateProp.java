/*
 * Shows a button whose image, and optionally its text and font, follow the value of one device
 * property. Init reads one ButtonStateInfo per element under States into a map keyed by value, and
 * onPropertyValueHasChanged picks the entry for each reported value, falling back to a D_St
 * default entry. Each entry's images are loaded by InitButton on first use and, when the theme
 * loads images on demand, released in Deactivate. Activate resolves the device and property IDs
 * through the skin's context and subscribes to them, plus an optional dynamic text-color property.
 * A press sends the current state's CH_VALUE back to the same property.
 */
package com.elrovo.housebot.softwareremote.Theme;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;

public class SkinButtonMultiStateProp extends SkinButton {
	
	 /**
	  * Settings for one state, read from its XML element; the font fields are copied into the
	  * common properties only when text per state is enabled.
	  */
	 private class ButtonStateInfo {
		 /**
		  * Value sent to the device property when the button is pressed while this state is
		  * current.
		  */
		 public String m_szChangePropertyValue;
		 public String m_szBitmapFile;
		 public String m_szFontText;
		 public String m_szFontFaceName;
		 public int m_nFontSize;
		 public int m_nFontWeight;
	     public boolean m_bFontUnderline;
	     public boolean m_bFontItalic;
	     public int m_nFontCharSet;
	     public int m_nFontColor;
	     /**
	      * Two image signatures, NORMAL at index 0 and PRESSED at index 1; null until the state is
	      * first shown and again after an on-demand Deactivate.
	      */
	     public String[] m_szBmpStates = null;
	     // The state's key in m_aStateInfo: its VALUE, or DEFAULT_STATE_VALUE for D_St.
	     public String m_szStateValue;
	 
	    
	    //// ButtonStateInfo
	    ///	    
	    public ButtonStateInfo(Element elXML)
	    {
	        m_szChangePropertyValue = ConfigFileHelper.GetString(elXML, "CH_VALUE");
	        m_szBitmapFile = ConfigFileHelper.GetString(elXML, "I_FILE");
	        m_szFontText = ConfigFileHelper.GetString(elXML, "TEXT");
	        m_szFontFaceName = ConfigFileHelper.GetString(elXML, "FNT");
	        m_nFontSize = ConfigFileHelper.GetInt(elXML, "FNT_SZ");
	        m_nFontWeight = ConfigFileHelper.GetInt(elXML, "FNT_WT");
	        m_bFontUnderline = ConfigFileHelper.GetBoolean(elXML, "FNT_UL");
	        m_bFontItalic = ConfigFileHelper.GetBoolean(elXML, "FNT_IT");
	        m_nFontCharSet = ConfigFileHelper.GetInt(elXML, "FNT_CSET");
	        m_nFontColor = CommonProperties.ColorParser(elXML, "FNT_CLR", 0, true);   	 
	    }
	}
	
	 /**
	  * One entry per distinct VALUE: a later element with the same VALUE replaces an earlier one,
	  * and every D_St element maps to the same sentinel key, so the last one wins.
	  */
	 private Map<String, ButtonStateInfo> m_aStateInfo = new HashMap<String, ButtonStateInfo>();
	 /**
	  * State last shown; it stays null until a matching value arrives, and while it is null,
	  * presses do nothing.
	  */
	 private ButtonStateInfo m_stateCurrent = null;
	 /**
	  * Sentinel key for the default state, kept apart from real property values in the same map.
	  */
	 private final String DEFAULT_STATE_VALUE = "_&z@@!*";
	 /**
	  * TXT_P_ST setting; only the value 1 makes the text and font follow the state.
	  */
	 private int m_nTextPerState;
	 
	 
	    /// SkinButtonMultiStateProp
	    ///
	    //
	  public SkinButtonMultiStateProp(Element elXML, int nID, Skin parentSkin)
	    {
	        super(elXML, nID, parentSkin);
	        m_nTextPerState = ConfigFileHelper.GetInt(elXML, "TXT_P_ST");
	    }

	  ///// Init
	    //
	  public boolean Init()
	  {
	      boolean bRetVal = super.Init();

	      if(bRetVal)
	      {
	          // Only the map is filled here; images wait until a state is first selected, whatever
	          // the on-demand setting.
	          Vector<Element> aStates = ConfigFileHelper.GetListByName(m_elementConfig, "States");
	          for(int iInx = 0; iInx < aStates.size(); iInx++)
	          {
	        	  Element elStateInfo = aStates.get(iInx);
	        	  
	        	  // A D_St element is stored under the sentinel key and any other element under
	        	  // its VALUE attribute, so an element with VALUE ON becomes key ON.
	        	  String szStateName = (elStateInfo.getTagName().equals("D_St") ? DEFAULT_STATE_VALUE : elStateInfo.getAttribute("VALUE"));
	        	  ButtonStateInfo stateInfo = new ButtonStateInfo(aStates.get(iInx));
	        	  stateInfo.m_szStateValue = szStateName;
	              m_aStateInfo.put(szStateName, stateInfo);
	          }
	      }
	      return(bRetVal);
	  }

	    //////// Activate
	    /////
	  public void Activate(boolean bForce)
	    {
	        // The IDs are resolved again on each activation from the skin's context, and they must
	        // be set before the replay and subscriptions below.
	        Skin.ContextInfo contextInfo = m_parentSkin.GetContextInfo(m_elementConfig, "D_ID", "P_ID");

	        m_commonProperties.m_nDeviceID = contextInfo.m_nDeviceID;
	        m_commonProperties.m_nPropertyID = contextInfo.m_nPropertyID;

	        // As we get images on demand, make sure that the current thumbnail is still loaded
	        if(m_parentSkin.GetTheme().AreImagesLoadedOnDemand() &&  m_stateCurrent != null)
	            onPropertyValueHasChanged(contextInfo.m_nDeviceID, contextInfo.m_nPropertyID, m_stateCurrent.m_szStateValue);

	        // bForce is passed through to the subscription; the dynamic color subscription is made
	        // only when both of its IDs are positive.
	        m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(this, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID, bForce);
	        if(m_commonProperties.m_nDynamicColorDeviceID > 0 && m_commonProperties.m_nDynamicColorPropertyID > 0)
	            m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(this, m_commonProperties.m_nDynamicColorDeviceID, m_commonProperties.m_nDynamicColorPropertyID, bForce);
	    }

	    //////// Deactivate
	    /////
	  public void Deactivate()
	    {
	        // Unsubscribes with the IDs set at the last Activate, matching the subscriptions made
	        // there.
	        m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID);
	        if(m_commonProperties.m_nDynamicColorDeviceID > 0 && m_commonProperties.m_nDynamicColorPropertyID > 0)
	            m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this, m_commonProperties.m_nDynamicColorDeviceID, m_commonProperties.m_nDynamicColorPropertyID);

	        if(m_parentSkin.GetTheme().AreImagesLoadedOnDemand()) // Images are loaded only if activated
	        {
	            // Only entries loaded so far hold images; each one releases its two state
	            // signatures plus one more image whose signature is rebuilt from its I_FILE path
	            // and the mask.
	            for(ButtonStateInfo stateInfo : m_aStateInfo.values())
	            {
	                if(stateInfo.m_szBmpStates != null)
	                {
	                    m_parentSkin.GetTheme().ReleaseImage(stateInfo.m_szBmpStates[0], false);
	                    m_parentSkin.GetTheme().ReleaseImage(stateInfo.m_szBmpStates[1], false);

	                    String szSignature = m_parentSkin.GetTheme().GetImageSignature(m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(stateInfo.m_szBitmapFile),
	                                                                                   0, 255, 0, false, -1,-1, m_szMaskImagePathAndFileName.isEmpty() ? "" : m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szMaskImagePathAndFileName));
	                    m_parentSkin.GetTheme().ReleaseImage(szSignature, false);
	                    // Cleared so that the next use, or the replay in Activate, loads the
	                    // images again.
	                    stateInfo.m_szBmpStates = null;
	                }
	            }
	        }
	    }

	    //////// onPropertyValueHasChanged
	    /////
	  public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID, String szNewValue)
	    {
	            // The state check and the color check are separate, so one notification can update
	            // both when the same property drives both.
	            if((nDeviceID == m_commonProperties.m_nDeviceID) &&  (nPropertyID == m_commonProperties.m_nPropertyID))
	            {
	                // Exact match on the raw value string, so the reported value must equal the
	                // configured VALUE character for character.
	                ButtonStateInfo stateInfo = m_aStateInfo.get(szNewValue);

	                // Try again with the default value
	                if(stateInfo == null)
	                    stateInfo = m_aStateInfo.get(DEFAULT_STATE_VALUE);

	                if(stateInfo != null)
	                {
	                    // Init the button states on first use
	                    if(stateInfo.m_szBmpStates == null)
	                    {
	                        stateInfo.m_szBmpStates = InitButton( m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(stateInfo.m_szBitmapFile),
	                                                              m_szMaskImagePathAndFileName.isEmpty() ? "" : m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szMaskImagePathAndFileName));

	                        // A failed load returns before the color check below, leaving the
	                        // previous state and images in place.
	                        if(stateInfo.m_szBmpStates == null)
	                            return;
	                    }

	                    // Store the current state
	                    m_stateCurrent = stateInfo;

	                    if(m_nTextPerState == 1) // Configured to change on state
	                    {
	                        m_commonProperties.m_szText = stateInfo.m_szFontText;
	                        m_commonProperties.m_szFontName = stateInfo.m_szFontFaceName;
	                        m_commonProperties.m_nFontSize = stateInfo.m_nFontSize;
	                        m_commonProperties.m_nFontWeight = stateInfo.m_nFontWeight;
	                        m_commonProperties.m_bFontUnderline = stateInfo.m_bFontUnderline;
	                        m_commonProperties.m_bFontItalics = stateInfo.m_bFontItalic;
	                        m_commonProperties.m_nFontColor = stateInfo.m_nFontColor;
	                        m_commonProperties.m_nFontCharset= stateInfo.m_nFontCharSet;
	                    }

	                    // Swaps the NORMAL and PRESSED images to the chosen state's pair.
	                    SetStateImageSignature(BUTTON_STATE.NORMAL, stateInfo.m_szBmpStates[0]);
	                    SetStateImageSignature(BUTTON_STATE.PRESSED, stateInfo.m_szBmpStates[1]);

	                    // Ensure the current state is normal:
	                    SetState(BUTTON_STATE.NORMAL);
	                }
	            }
	            if(nDeviceID == m_commonProperties.m_nDynamicColorDeviceID && nPropertyID == m_commonProperties.m_nDynamicColorPropertyID) // Check if color has changed
	            {
	                // The new value is parsed as a color string for the text, and invalidate has
	                // the control redrawn with it.
	                m_commonProperties.m_nFontColor = CommonProperties.ColorParser(szNewValue, 0, true);
	                m_ctrl.invalidate();
	            }
	    }

	    //////// onButtonAction
	    /////
	    // Description: This function is called when the button is pressed
	  public void onButtonAction(boolean bDelayed)
	    {
	        // Until a state has been shown there is no CH_VALUE to send, so the press is ignored
	        // entirely, including the base handling.
	        if(m_stateCurrent != null)
	        {
	            super.onButtonAction(bDelayed);
	            // For example, if the current state's CH_VALUE is OFF, a press sends OFF to the
	            // bound property; the image itself changes only through onPropertyValueHasChanged.
	            m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID, m_stateCurrent.m_szChangePropertyValue);
	        }
	    }
}
