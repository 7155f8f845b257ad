/*
 * Decodes a server control request (an action code and two strings) from the little-endian stream,
 * which IPThread then forwards to the UI handler as MSG_CONTROL_CLIENT_REQUEST.
 */
package com.elrovo.housebot.softwareremote.Network;

/*
 [Message Structure]
 Integer: nAction
 String: szValue1
 String: szValue2
 */

public class ServerControlClientRequestMessage extends SocketMessage {
	// Constants for the actions
	public static final int ccaOpenPanel = 0;
	public static final int ccaClosePanel = 1;
	public static final int ccaExecuteApp = 2;
	public static final int ccaMinimize = 3;
	public static final int ccaRestore = 4;
	public static final int ccaBlankScreen = 5;
	public static final int ccaControlFocus = 6;
	public static final int ccaUnBlankScreen = 7;
	public static final int ccaShowWaitCursor = 8;
	public static final int ccaHideWaitCursor = 9;

	/**
	 * Reads the body at construction, right after IPThread has read the message ID.
	 */
	public ServerControlClientRequestMessage(LEDataInputStream pBuffer) {
		// Initialize the base object
		super(SocketMessage.midServerControlClientRequest);

		// UnSerialize the message
		UnserializeFromBuffer(pBuffer);
	}

	public int GetAction() {
		// Element 0 holds the action, matched against the cca constants above.
		return (GetIntElementAt(0));
	}

	public String GetValue1() {
		// Element indices follow the message structure: action 0, strings 1 and 2.
		return (GetStringElementAt(1));
	}

	public String GetValue2() {
		return (GetStringElementAt(2));
	}
}
