/*
 * Drives a two-image toggle button bound to the mode ID read from M_ID. A press flips a local
 * active flag and reports the new value through the main helper's modeChange, while
 * onModeStateChange sets the flag and swaps between the DI_FILE and AI_FILE image sets. The images
 * are loaded by InitButton either once in Init or, when the theme loads images on demand, on each
 * Activate, and Deactivate then releases them. Activate subscribes the button to changes of its
 * mode and Deactivate unsubscribes it.
 */
package com.elrovo.housebot.softwareremote.Theme;

import org.w3c.dom.Element;

public class SkinButtonModeChange extends SkinButton {
	/**
	 * Mode identifier from the M_ID attribute, used both when reporting a toggle and when
	 * subscribing or unsubscribing for mode changes.
	 */
	private int m_nModeID = 0;
	/**
	 * Image signatures for the inactive state, with index 0 shown as NORMAL and index 1 as
	 * PRESSED; null until loaded and again after an on-demand Deactivate.
	 */
	private String[] m_bmpStatesDeActive;
	/**
	 * Same two-entry layout for the active state, loaded from AI_FILE.
	 */
	private String[] m_bmpStatesActive;
	/**
	 * Last known mode state, flipped locally on a press and overwritten by onModeStateChange.
	 */
	private boolean m_bActive = false;
	
    public SkinButtonModeChange(Element elXML, int nID, Skin parentSkin)
    {
        super(elXML, nID, parentSkin);
        m_nModeID = ConfigFileHelper.GetInt(elXML, "M_ID");
    }

    public boolean Init()
    {
        boolean bRetVal = super.Init();
        // When images are loaded on demand this block is skipped and Activate loads them instead;
        // the mask path is resolved once and shared by both image sets.
        if(bRetVal && !m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
        {
            String szMaskFileFullPathName = m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szMaskImagePathAndFileName);
            m_bmpStatesDeActive = InitButton( m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(ConfigFileHelper.GetString(m_elementConfig, "DI_FILE")), szMaskFileFullPathName);
            m_bmpStatesActive = InitButton( m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(ConfigFileHelper.GetString(m_elementConfig, "AI_FILE")), szMaskFileFullPathName);

            // If either set fails to load, Init fails even though the base Init succeeded.
            if(m_bmpStatesDeActive == null || m_bmpStatesActive == null)
                return(false);

            // Starts with the inactive images because no mode state has been received yet.
            SetButtonState(false);
	    }
        return(bRetVal);
    }

    //// Activate
    ///
    public void Activate(boolean bForce)
    {
        super.Activate(bForce);
        if(m_parentSkin.GetTheme().AreImagesLoadedOnDemand()) // Images are loaded only if activated
        {
            String szMaskFileFullPathName = m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szMaskImagePathAndFileName);
            m_bmpStatesDeActive = InitButton( m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(ConfigFileHelper.GetString(m_elementConfig, "DI_FILE")), szMaskFileFullPathName);
            m_bmpStatesActive = InitButton( m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(ConfigFileHelper.GetString(m_elementConfig, "AI_FILE")), szMaskFileFullPathName);

            // A failed load returns here, before the subscription at the end of the method, so the
            // button then receives no mode updates.
            if(m_bmpStatesDeActive == null || m_bmpStatesActive == null)
                return;

            // Shows whichever image set matches the last known state, so a reactivated button
            // shows the same mode as before.
            SetButtonState(m_bActive);
        }
        // Registers for state changes of this mode; Deactivate removes the same registration.
        m_parentSkin.GetTheme().GetMainHelper().SubscribeToModeChange(this, m_nModeID);
    }

    //// Deactivate
    ///
    public void Deactivate()
    {
        super.Deactivate();

        // Images are loaded only if activated; a set that failed to load, or a second Deactivate,
        // leaves them null.
        if(m_parentSkin.GetTheme().AreImagesLoadedOnDemand() && m_bmpStatesDeActive != null && m_bmpStatesActive != null)
        {
            m_parentSkin.GetTheme().ReleaseImage(m_bmpStatesDeActive[0], false);
            m_parentSkin.GetTheme().ReleaseImage(m_bmpStatesDeActive[1], false);

            // Besides the two state signatures, one more image is released, whose signature is
            // rebuilt from the DI_FILE path, the mask path and fixed arguments.
            String szBackImageSignature = m_parentSkin.GetTheme().GetImageSignature( m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(ConfigFileHelper.GetString(m_elementConfig, "DI_FILE")),
                    0, 255, 0, false, -1,-1, m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szMaskImagePathAndFileName));
            m_parentSkin.GetTheme().ReleaseImage(szBackImageSignature, false);

            m_parentSkin.GetTheme().ReleaseImage(m_bmpStatesActive[0], false);
            m_parentSkin.GetTheme().ReleaseImage(m_bmpStatesActive[1], false);

            // The same extra release for the AI_FILE image.
            szBackImageSignature = m_parentSkin.GetTheme().GetImageSignature( m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(ConfigFileHelper.GetString(m_elementConfig, "AI_FILE")),
                    0, 255, 0, false, -1,-1, m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szMaskImagePathAndFileName));
            m_parentSkin.GetTheme().ReleaseImage(szBackImageSignature, false);

            // Cleared so the next Activate reloads them and SetButtonState stops using released
            // signatures.
            m_bmpStatesDeActive = null;
            m_bmpStatesActive = null;
        }

        m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToModeChange(this, m_nModeID);
    }

    //// onButtonAction
    ///
    public void onButtonAction(boolean bDelayed)
    {
        super.onButtonAction(bDelayed);

        // Only the local flag and the reported mode change here; the displayed images change when
        // onModeStateChange is called.
        m_bActive = !m_bActive;
        m_parentSkin.GetTheme().GetMainHelper().modeChange(m_nModeID, m_bActive);
    }

    //// onModeStateChange
    ///
    public void onModeStateChange(boolean bIsActive)
    {
        // Keeping the flag in step means the next press toggles from the reported state rather
        // than from the local one.
        m_bActive = bIsActive;
        SetButtonState(bIsActive);
    }

    //// SetButtonState
    ///
    private void SetButtonState(boolean bIsActive)
    {
        // When the active set is missing, an active request falls through to the inactive images;
        // with neither set loaded, only the state is reset.
        if(bIsActive && (m_bmpStatesActive != null))
        {
            SetStateImageSignature(BUTTON_STATE.NORMAL, m_bmpStatesActive[0]);
            SetStateImageSignature(BUTTON_STATE.PRESSED, m_bmpStatesActive[1]);
        }
        else if(m_bmpStatesDeActive != null)
        {
            SetStateImageSignature(BUTTON_STATE.NORMAL, m_bmpStatesDeActive[0]);
            SetStateImageSignature(BUTTON_STATE.PRESSED, m_bmpStatesDeActive[1]);
        }
        // Runs in every case, so the button shows the NORMAL image of whichever set was chosen.
        SetState(BUTTON_STATE.NORMAL);
    }
}
