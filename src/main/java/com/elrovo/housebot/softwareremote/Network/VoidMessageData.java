/*
 * Raw byte field of a socket message, laid out as a 2-byte type tag, a 4-byte length and the
 * bytes. It holds bytes read from the server and copies them out through GetData, which the file
 * reply messages use to write files to disk.
 */
package com.elrovo.housebot.softwareremote.Network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VoidMessageData extends MessageData
{
	private int m_nSize;
	private byte [] m_cData;

	public VoidMessageData()
	{
		super(mdtVoid);
	}
	
	public VoidMessageData(DataInputStream source)
	{
		super(mdtVoid);
	}

	/**
	 * With conversion on, the bytes are decoded as ISO-8859-1 and re-encoded in the platform
	 * default charset (UTF-8 on Android), so a byte 0xE9 becomes two bytes. With it off, exactly
	 * m_nSize bytes are copied. Any exception returns false.
	 */
	public boolean GetData(DataOutputStream target, boolean bConvertToASCIIFromISO)
	{
		try
		{
			if (bConvertToASCIIFromISO)
			{
				String szTmp = new String(m_cData, "ISO-8859-1");
				target.write(szTmp.getBytes());
			}
			else
				target.write(m_cData, 0, m_nSize);
		}
		catch (Exception e)
		{
			return(false);
		}
		
		return(true);
	}

	public int SerializeToBuffer(LEDataOutputStream os)
	{
		try
		{
			os.writeShort(m_mdt);
			os.writeInt(m_nSize);
			os.write(m_cData, 0, m_nSize);
		}
		catch (IOException e)
		{
			return(0);		// error
		}

		return(6 + m_nSize);
	}

	/**
	 * Returns 4 + size, excluding the tag the caller already read; a negative size or any
	 * exception returns 0.
	 */
	public int UnSerializeFromBuffer(LEDataInputStream is)
	{
		try
		{
			m_nSize = is.readInt();
			
			if (m_nSize < 0)
				return(0);	// error
			
			m_cData = new byte[m_nSize];

			is.readFully(m_cData, 0, m_nSize);

			return(4 + m_nSize);
		}
		catch (Exception e)
		{
			return(0);		// error
		}
	}

	/**
	 * Matches what SerializeToBuffer reports on success: 6 bytes of tag and length plus the
	 * payload.
	 */
	public int GetSize()
	{
		return(6 + m_nSize);
	}
}
