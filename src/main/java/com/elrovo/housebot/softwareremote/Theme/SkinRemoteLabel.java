package com.elrovo.housebot.softwareremote.Theme;

import android.widget.TextView;

import com.elrovo.housebot.softwareremote.MainHelper;

import org.w3c.dom.Element;

/**
 * Derives from the base class SkinLabel and specializes it for the purpose of displaying
 * some information related to the remote
 */
public class SkinRemoteLabel extends SkinLabel
{
    private String m_szType;

    /**
     * Default class constructor.
     *
     * @param control Config file info from the skin file.
     * @param dwCtrlID Control ID.
     * @param parent Parent skin for this control.
     * @param textView View in which the item is to be displayed
     */
    public SkinRemoteLabel(Element control, int dwCtrlID, Skin parent, TextView textView)
    {
        super(control, dwCtrlID, parent, textView);

        // L_TYPE selects what the label shows; it is read once here and never changed afterwards.
        m_szType = ConfigFileHelper.GetString(control, "L_TYPE");
    }

    /**
     * Inits the control.
     *
     * @return bool value true if the control was sucessfully inited and false if it failed.
     */
    @Override
    public boolean Init()
    {
        return(super.Init());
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
        // The text is set on every activation. Panel name and context are refreshed only here;
        // battery level and connection state also update from their callbacks.
        m_ctrl.setText(GetLabelText());

        // For dynamic color? Subscribe.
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
        // For dynamic color? Unsubscribe.
        if((m_commonProperties.m_nDynamicColorDeviceID > 0) && (m_commonProperties.m_nDynamicColorPropertyID > 0))
            m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this, m_commonProperties.m_nDynamicColorDeviceID, m_commonProperties.m_nDynamicColorPropertyID);
    }

    /**
     * Get the text for the associated remote label depending of the L_TYPE config settings.
     *
     * @return Encoded String representation of the current label.
     */
    @Override
    protected String GetLabelText()
    {
        // Any L_TYPE other than the four handled below shows "??".
        if(m_szType.equals("PanelName"))
        {
            return(EncodeText(m_parentSkin.GetSkinName()));
        }
        else if(m_szType.equals("CurrentContext"))
        {
            return(EncodeText(m_parentSkin.GetCurrentContext()));
        }
        else if(m_szType.equals("BatteryLevel"))
        {
            // Battery level is shown without EncodeText, with a suffix: 85 becomes "85 %".
            return(String.valueOf(MainHelper.gMainHelper.GetBatteryLevel()) + " %");
        }
        else if(m_szType.equals("CurrentConnect"))
        {
            // The connection state of this theme's own helper (the app's or a widget's).
            if(m_parentSkin.GetTheme().GetMainHelper().m_ipThread.IsConnectionActive())
                return("Connected");
            else
                return("Disconnected");
        }

        return("??");
    }

    /**
     * Called by the framework when the state of the device's battery charge has changed.
     *
     * @param nPercentageCharged New value of the device's battery charge.
     */
    @Override
    public void onBatteryLevelHasChanged(int nPercentageCharged)
    {
        // The passed level is ignored; GetLabelText reads it again from the global helper.
        if(m_szType.equals("BatteryLevel"))
        {
            m_ctrl.setText(GetLabelText());
        }
    }

    /**
     * Called by the framework when the connectivity state of the remote has changed.
     *
     * @param bConnected true is the remote is now connected and false is the connectivity has been lost.
     */
    @Override
    public void onConnectivityStateChanged(boolean bConnected)
    {
        // Here the passed state is used directly, with the same wording as GetLabelText.
        if(m_szType.equals("CurrentConnect"))
        {
            if(bConnected)
                m_ctrl.setText("Connected");
            else
                m_ctrl.setText("Disconnected");
        }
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
        //Value from a device has changed.
        if((nDeviceID == m_commonProperties.m_nDynamicColorDeviceID) && (nPropertyID == m_commonProperties.m_nDynamicColorPropertyID))
        {
            // This label subscribes only for dynamic colour, so this is the only property it
            // reacts to.
            m_commonProperties.m_nFontColor = CommonProperties.ColorParser(szNewValue, 0, true);
            m_ctrl.setTextColor(m_commonProperties.m_nFontColor);
        }
    }
}
