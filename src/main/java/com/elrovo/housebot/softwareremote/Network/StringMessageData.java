/*
 * String field of a socket message. On the wire it is a 2-byte type tag, a 4-byte length, and that
 * many bytes, which are decoded as ISO-8859-1 on read.
 */
package com.elrovo.housebot.softwareremote.Network;

import java.io.IOException;

public class StringMessageData extends MessageData
{
	private String m_szData;

	public StringMessageData(String szData)
	{
		super(mdtCString);
		m_szData = szData;
	}

	public StringMessageData()
	{
		super(mdtCString);
	}

	public String GetStringData()
	{
		return(m_szData);
	}

	public void GetData(StringBuffer pBuffer)
	{
		pBuffer.append(m_szData);
	}


	public int SerializeToBuffer(LEDataOutputStream os)
	{
		try
		{
			os.writeShort(m_mdt);
			os.writeInt(m_szData.length());
			os.writeBytes(m_szData);
		}
		catch (IOException e)
		{
			return(0);		// error
		}

		// The 6 covers tag and length, and the string's length is added for the payload. Example:
		// "ab" gives 6 + 2 = 8.
		return(6 + m_szData.length());
	}

	/**
	 * The caller has already consumed the tag, so the returned 4 + length excludes it. A negative
	 * length or a read failure returns 0, which stops the message parse.
	 */
	public int UnSerializeFromBuffer(LEDataInputStream is)
	{
		try
		{
			int nLength = is.readInt();

			if (nLength < 0)
				return(0);	// error

			byte [] cBuf = new byte[nLength];

			is.readFully(cBuf, 0, nLength);

			m_szData = new String(cBuf, "ISO-8859-1");

			return(4 + nLength);
		}
		catch (IOException e)
		{
			return(0);		// error
		}
	}

	public int GetSize()
	{
		return(6 + m_szData.length());
	}
}
