/*
 * Holds a task ID; Execute asks the stored MainHelper to run that task.
 */
package com.elrovo.housebot.softwareremote;

/**
 * Runs a task when executed.
 */
public class EnterExitListTaskItem extends EnterExitList {
	private int m_nTaskID = 0;
	private MainHelper m_Helper = null;

	public EnterExitListTaskItem(int taskID, final MainHelper helper) {
		m_nTaskID = taskID;
		m_Helper = helper;
	}
	
	public void Execute() {
		m_Helper.executeTask(m_nTaskID);
	}
	
}
