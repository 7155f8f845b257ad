/*
 * Decodes the server's reply to a get-file request. Control ID, match flag, name, server checksum
 * and size sit at positions 0 to 4. The raw bytes at position 5 are written to a path the caller
 * chooses.
 */
package com.elrovo.housebot.softwareremote.Network;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ServerGetFileResponseMessage extends SocketMessage
{
	public ServerGetFileResponseMessage(LEDataInputStream dis)
	{
		super(SocketMessage.midServerGetFileResponse);
		UnserializeFromBuffer(dis);
	}
	
	public int GetControlID()
	{
		return(GetIntElementAt(0));
	}
	
	public boolean DoFilesMatch()
	{
		return(GetBooleanElementAt(1));
	}
	
	public String GetFileName()
	{
		return(GetStringElementAt(2));
	}
	
	public int GetServerChecksum()
	{
		return(GetIntElementAt(3));
	}
	
	public int GetFileSize()
	{
		return(GetIntElementAt(4));
	}
	
	/**
	 * The caller gives the full destination path, so this method only creates its parent folders.
	 * Returns false for a size of zero or less, on an IOException, or when the byte copy reports
	 * failure.
	 */
	public boolean SaveFile(String szFullFileName)
	{
		int nFileSize = GetFileSize();
		
		if (nFileSize <= 0)
			return(false);
		
		File fi = new File(szFullFileName);
		String szParentDir = fi.getParent();
		
		try
		{
			if (szParentDir != null)
			{
				fi = new File(szParentDir);
				fi.mkdirs();
			}
			
			FileOutputStream fos = new FileOutputStream(szFullFileName);
			
			DataOutputStream outputStream = new DataOutputStream(fos);

			boolean bReturnVal = GetElementAt(5, outputStream, false);
			outputStream.close();
			
			return(bReturnVal);
		}
		catch (IOException e)
		{
		    return(false);
		}
	}
}
