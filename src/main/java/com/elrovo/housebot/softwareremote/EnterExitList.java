package com.elrovo.housebot.softwareremote;

/**
 * <p/>
 * EnterExitList is an abstract class that you
 * are expected to extend from.
 */
public abstract class EnterExitList {

	/**
	 * Does nothing here; subclasses override it with their action.
	 */
	public void Execute() {

	}
}
