/*
 * Base class for messages exchanged with the server: a message ID plus an ordered list of typed
 * fields (int, string or raw bytes). Outgoing messages are filled with SetElementAt and written by
 * SerialzeToBuffer as ID, total size, then each field. Incoming subclasses call
 * UnserializeFromBuffer from their constructors, then read fields by position with the typed
 * getters.
 */
package com.elrovo.housebot.softwareremote.Network;

import com.elrovo.housebot.softwareremote.MainActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SocketMessage
{
    public static final int midLoaderConnect = 0;
    public static final int midLoaderDisconnect = 1;
    
    /**
     * Server-to-client message IDs; each Server*Message subclass passes one to this constructor.
     */
    public static final int midServerIDStart = 2000;
    public static final int midServerTerminating = 2001;
    public static final int midServerPropertyChangeNotification = 2002;
    public static final int midServerPropertyValueResponse = 2003;
	public static final int midServerValidPropertyValuesResponse = 2004;
	public static final int midServerLoginResponse = 2005;
	public static final int midServerFileUpdateCheckResponse = 2006;
	public static final int midServerModeChangeStateNotification = 2007;
	public static final int midServerModeStateResponse = 2008;
	public static final int midServerDirectoryListingResponse = 2009;
	public static final int midServerPingStatusRequest = 2010;
	public static final int midServerClientSleepResponse = 2011;
	public static final int midServerControlClientRequest = 2012;
	public static final int midServerGetFileResponse = 2013;
	public static final int midServerLoginResponse2 = 2014;
	public static final int midServerGetFontFileResponse = 2015;
	
    /**
     * Client-to-server message IDs, written first by SerialzeToBuffer.
     */
    public static final int midClientIDStart = 1000;
    public static final int midClientLogin = 1001;
    public static final int midClientLogout = 1002;
    public static final int midClientSubscribeToProperty = 1003;
    public static final int midClientUnsubscribeFromProperty = 1004;
    public static final int midClientPropertyChangeRequest = 1005;
    public static final int midClientTaskExecuteRequest = 1006;
    public static final int midClientGetPropertyValueRequest = 1007;
    public static final int midClientGetValidPropertyValuesRequest = 1008;
    public static final int midClientFileUpdateCheckRequest = 1009;
    public static final int midClientChangeModeState = 1010;
    public static final int midClientGetModeStateRequest = 1011;
    public static final int midClientSleep = 1012;
    public static final int midClientDirectoryListingRequest = 1013;
    public static final int midClientAddValueToList = 1014;
    public static final int midClientChangeValueInList = 1015;
	public static final int midClientAcknowledgment = 1016;
	public static final int midClientInitialized = 1017;
	public static final int midClientGetFileRequest = 1018;
	public static final int midClientMouseAction = 1019;
	public static final int midClientBulkUnsubscribeFromProperties = 1020;
	public static final int midClientBulkSubscribeToProperties = 1021;
	public static final int midClientGetFontFileRequest = 1022;
	public static final int midClientBulkGetPropertyValues = 1023;

	protected int m_nMessageID;
	/**
	 * Set only by UnserializeFromBuffer; it stays 0 for messages built locally.
	 */
	protected int m_nMessageSize;
	/**
	 * Fields in wire order, stored as MessageData subclasses in a raw Vector, so every getter
	 * casts.
	 */
	protected Vector m_aData = new Vector();

	public SocketMessage(int nMessageID)
	{
		m_nMessageID = nMessageID;
		m_nMessageSize = 0;
	}

	public int GetMessageSize()
	{
		return(m_nMessageSize);
	}

	public int GetMessageID()
	{
		return(m_nMessageID);
	}

	/**
	 * Vector.add inserts and shifts later fields rather than replacing. Callers must fill
	 * positions in ascending order (0, 1, 2, ...); an index beyond the current count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void SetElementAt(int nIndex, int nVal)
	{
		DWORDMessageData dwMessageVal = new DWORDMessageData(nVal);
		m_aData.add(nIndex, dwMessageVal);
	}

	/**
	 * Booleans travel as a DWORD of 1 or 0.
	 */
	public void SetElementAt(int nIndex, boolean bVal)
	{
		DWORDMessageData dwMessageVal = new DWORDMessageData((bVal ? 1 : 0));
		m_aData.add(nIndex, dwMessageVal);
	}

	public void SetElementAt(int nIndex, String szVal)
	{
		StringMessageData szMessageVal = new StringMessageData(szVal);
		m_aData.add(nIndex, szMessageVal);
	}

	public void SetElementAt(int nIndex, DataInputStream source)
	{
		VoidMessageData vMessageVal = new VoidMessageData(source);
		m_aData.add(nIndex, vMessageVal);
	}

	/**
	 * A position past the end returns false instead of throwing. The int and string getters
	 * likewise return 0 and "", so a shorter reply reads as defaults.
	 */
	public boolean GetBooleanElementAt(int nIndex)
	{
		if (nIndex < m_aData.size())
		{
			return(((MessageData)m_aData.elementAt(nIndex)).GetBooleanData());
		}

		return(false);
	}

	public int GetIntElementAt(int nIndex)
	{
		if (nIndex < m_aData.size())
		{
			return(((MessageData)m_aData.elementAt(nIndex)).GetIntData());
		}

		return(0);
	}

	public String GetStringElementAt(int nIndex)
	{
		if (nIndex < m_aData.size())
		{
			return(((MessageData)m_aData.elementAt(nIndex)).GetStringData());
		}

		return("");
	}

	/**
	 * The buffer is cleared first, so it ends empty when the position is out of range.
	 */
	public void GetElementAt(int nIndex, StringBuffer szVal)
	{
		szVal.delete(0, szVal.length());

		if (nIndex < m_aData.size())
		{
			((MessageData)m_aData.elementAt(nIndex)).GetData(szVal);
		}
	}

	/**
	 * Unlike the typed getters, this does no bounds check, so an index past the end throws.
	 */
	public boolean GetElementAt(int nIndex, DataOutputStream target, boolean bConvertToASCIIFromISO)
	{
		// Don't call this on anything but VoidMessageData!!
		VoidMessageData vMessageVal = (VoidMessageData)m_aData.elementAt(nIndex);

		return(vMessageVal.GetData(target, bConvertToASCIIFromISO));
	}

	/**
	 * Returns 0 without writing when os is null. The total size counts the two 4-byte header ints
	 * plus each field's GetSize (6 bytes of tag and length plus payload). Example: a single string
	 * "ab" gives 8 + 8 = 16.
	 */
	public int SerialzeToBuffer(LEDataOutputStream os) throws IOException
	{
		if (os == null)
			return(0);

		os.writeInt(m_nMessageID);

		int nTotalSize = 0;

		for (int i = 0; i < m_aData.size(); i++)
			nTotalSize += ((MessageData)m_aData.elementAt(i)).GetSize();

		nTotalSize += (4 + 4);

		os.writeInt(nTotalSize);

		for (int i = 0; i < m_aData.size(); i++)
			((MessageData)m_aData.elementAt(i)).SerializeToBuffer(os);

		return(nTotalSize);
	}

	/**
	 * Reads only the size int here, yet counts 8 bytes for the header, so the stream must already
	 * be past the ID int. Each field is a 2-byte type tag plus a payload whose byte count the
	 * field returns. Example: size 16 with one string "ab" runs offset 8, +2 tag = 10, +4+2 = 16,
	 * then stops.
	 */
	protected int UnserializeFromBuffer(LEDataInputStream is)
	{
		m_nMessageSize = 0;

		int nCurrentOffset = 0;

		try
		{
			m_nMessageSize = is.readInt();
		}
		catch (IOException e)
		{
			// A failed read leaves the size 0, so the loop returns at once because 8 exceeds it.
			if (MainActivity.gMainActivity != null)
				MainActivity.gMainActivity.DisplayMessage("Error reading integer data value from server stream", 1);
		}

		nCurrentOffset += 8;	// we've read the two integers, increment our offset

		for ( ; ; )
		{
			if (nCurrentOffset == m_nMessageSize)	// it has to be a whole number, or something is up
				return(nCurrentOffset);
			else if (nCurrentOffset > m_nMessageSize)
				return(nCurrentOffset);

			int nNextDataType = 0;

			try
			{
				nNextDataType = is.readShort();
			}
			catch (IOException e)
			{
				if (MainActivity.gMainActivity != null)
					MainActivity.gMainActivity.DisplayMessage("Error reading integer data value from server stream", 1);
			}

			nCurrentOffset += 2;

			MessageData md = null;

			switch (nNextDataType)
			{
				case MessageData.mdtDWORD:		// DWORD
					md = new DWORDMessageData();
					break;

				case MessageData.mdtCString:		// string
					md = new StringMessageData();
					break;

				case MessageData.mdtVoid:		// raw bytes
					md = new VoidMessageData();
					break;

				// An unknown tag stops parsing, keeping the fields read so far.
				default:
					if (MainActivity.gMainActivity != null)
						MainActivity.gMainActivity.DisplayMessage("Unknown data type in message from server", 1);
					return(nCurrentOffset);		// error
			}

			// The field is added before its payload is read, so a failed read still leaves it in
			// the list with default contents.
			m_aData.add(md);

			int nBytesRead = md.UnSerializeFromBuffer(is);

			// A count of zero means the field failed to read; parsing stops there.
			if (nBytesRead == 0)
				break;

			nCurrentOffset += nBytesRead;
		}

		return(nCurrentOffset);
	}
}
