/*
 * Holds a device ID, a property ID and a string value. Execute asks the stored MainHelper to set
 * that property to the value.
 */
package com.elrovo.housebot.softwareremote;

/**
 * Sets a device property to a value when executed.
 */
public class EnterExitListPropertyChangeItem extends EnterExitList {
	private int m_nDeviceID = 0;
	private int m_nPropertyID = 0;
	private String m_szPropertyValue = "";
	private MainHelper m_Helper = null;

	public EnterExitListPropertyChangeItem(int nDeviceID, int nPropertyID, String szPropertyValue, MainHelper helper) {
		m_nDeviceID = nDeviceID;
		m_nPropertyID = nPropertyID;
		m_szPropertyValue = szPropertyValue;
		m_Helper = helper;
	}
	
	/**
	 * The value is passed as the same string that was stored, with no parsing or checks.
	 */
	public void Execute() {
		m_Helper.changePropertyValue(m_nDeviceID, m_nPropertyID, m_szPropertyValue);
	}
	
}
