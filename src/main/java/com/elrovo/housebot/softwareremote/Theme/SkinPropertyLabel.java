package com.elrovo.housebot.softwareremote.Theme;

import android.widget.TextView;

import org.w3c.dom.Element;

/**
 * Derives from the base class SkinLabel and specializes it for the purpose of displaying
 * property changes.
 */
public class SkinPropertyLabel extends SkinLabel
{

    /**
     * Default class constructor.
     *
     * @param control Config file info from the skin file.
     * @param dwCtrlID Control ID.
     * @param parent Parent skin for this control.
     * @param textView View in which the item is to be displayed
     */
    public SkinPropertyLabel(Element control, int dwCtrlID, Skin parent, TextView textView)
    {
        super(control, dwCtrlID, parent, textView);
    }

    /**
     * Inits the control.
     *
     * @return bool value true if the control was sucessfully inited and false if it failed.
     */
    @Override
    public boolean Init()
    {
        // The result of SkinLabel.Init is ignored, so this always reports success.
        super.Init();

        return(true);
    }

    /**
     * When the skin is set as activated, this function is called so the control can
     * prepare it's state such as subscribing for property change update.
     *
     * @param bRestoring true when the skin is activated again to restore it, so the subscription
     *                   is sent to the server again.
     */
    @Override
    public void Activate(boolean bRestoring)
    {
        // Store the device and property ID to use later on to update the value.
        Skin.ContextInfo contexInfo = m_parentSkin.GetContextInfo(m_elementConfig, "D_ID", "P_ID");
        // The IDs are resolved through the skin's current context. They are stored before
        // subscribing because Deactivate unsubscribes with the same fields.
        m_commonProperties.m_nDeviceID = contexInfo.m_nDeviceID;
        m_commonProperties.m_nPropertyID = contexInfo.m_nPropertyID;

        // Subscribe to property change updates
        m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(this, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID, bRestoring);

        // For dynamic color? Subscribe asswell.
        if((m_commonProperties.m_nDynamicColorDeviceID > 0) && (m_commonProperties.m_nDynamicColorPropertyID > 0))
            m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(this, m_commonProperties.m_nDynamicColorDeviceID, m_commonProperties.m_nDynamicColorPropertyID, bRestoring);
    }

    /**
     * When the skin is being set as non-activate, this function is called to do possible clean up and
     * house keeping such as unsubscribing from the property change update service.
     */
    @Override
    public void Deactivate()
    {
        // Unsubscribe from property change updates
        m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this, m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID);

        // For dynamic color? Unsubscribe.
        if((m_commonProperties.m_nDynamicColorDeviceID > 0) && (m_commonProperties.m_nDynamicColorPropertyID > 0))
            m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this, m_commonProperties.m_nDynamicColorDeviceID, m_commonProperties.m_nDynamicColorPropertyID);
    }

    /**
     * Called by the skin framework when a property has changed value.
     *
     * @param nDeviceID ID of the device owning the property that has been changed.
     * @param nPropertyID ID of the property that has been changed.
     * @param szNewValue String representation of the new value.
     */
    @Override
    public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID, String szNewValue)
    {
        // The two checks are independent. If the value and the dynamic colour use the same
        // property, both the text and the colour update.
        if((nDeviceID == m_commonProperties.m_nDeviceID) && (nPropertyID == m_commonProperties.m_nPropertyID))
        {
            // The whole value is shown after EncodeText.
            m_ctrl.setText(EncodeText(szNewValue));
        }

        //Value from a device has changed.
        if((nDeviceID == m_commonProperties.m_nDynamicColorDeviceID) && (nPropertyID == m_commonProperties.m_nDynamicColorPropertyID))
        {
            // The parsed colour is kept in the common properties as well as applied to the text.
            m_commonProperties.m_nFontColor = CommonProperties.ColorParser(szNewValue, 0, true);
            m_ctrl.setTextColor(m_commonProperties.m_nFontColor);
        }
    }
}
