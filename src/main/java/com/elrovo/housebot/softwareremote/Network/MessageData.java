package com.elrovo.housebot.softwareremote.Network;

import java.io.DataOutputStream;

/**
 * Base for one typed element of a socket message. Defaults return neutral values: size 0, int -1,
 * false, "". They read and write nothing, and subclasses override them.
 */
public abstract class MessageData {
	/**
	 * Type codes stored in m_mdt and returned by GetMessageDataType.
	 */
	public static final int mdtUnknown = 0;
	public static final int mdtDWORD = 1;
	public static final int mdtCString = 2;
	public static final int mdtVoid = 3;

	protected int m_mdt;

	// The constructor
	public MessageData(int mdt) {
		super();

		m_mdt = mdt;
	}

	// Return the data type of the data
	public int GetMessageDataType() {
		return m_mdt;
	}

	// Returns the number of bytes of data
	public int GetSize() {
		return 0;
	}

	// Returns the integer value of the data
	public int GetIntData() {
		return (-1);
	}

	// Return the boolean data
	public boolean GetBooleanData() {
		return false;
	}

	// Returns the string of the message data
	public String GetStringData() {
		return "";
	}

	// Get a packed version of the data
	public boolean GetData(DataOutputStream pBuffer) {
		return false; // Base object doesn't know how to get packed data
	}

	// Get a packed version of the data
	public void GetData(StringBuffer pBuffer) {
		// Base object doesn't know how to get packed data
	}

	// Serialize to buffer
	public int SerializeToBuffer(LEDataOutputStream os) {
		// The base type writes nothing and reports 0 bytes.
		int nBytesWritten = 0;

		return (nBytesWritten);
	}

	// UnSerialize from buffer
	public int UnSerializeFromBuffer(LEDataInputStream is) {
		int nBytesRead = 0;

		return (nBytesRead);
	}
}
