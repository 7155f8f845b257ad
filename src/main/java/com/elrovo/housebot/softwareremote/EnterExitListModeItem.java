/*
 * Holds a mode ID and a target on/off state. Execute asks the stored MainHelper to switch that
 * mode to that state.
 */
package com.elrovo.housebot.softwareremote;

/**
 * Changes the state of a mode when executed.
 */
public class EnterExitListModeItem extends EnterExitList {
	private int m_nModeID = 0;
	private boolean m_bEnabled = false;
	private MainHelper m_Helper = null;

	public EnterExitListModeItem(int modeID, boolean bEnabled, MainHelper helper) {
		m_nModeID = modeID;
		m_bEnabled = bEnabled;
		m_Helper = helper;
	}
	
	public void Execute() {
		m_Helper.modeChange(m_nModeID, m_bEnabled);
	}
	
}
