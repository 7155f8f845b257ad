/*
 * Decodes the server's reply to a file update check and writes the carried file under the app's
 * files directory. The constructor parses the fields from the stream, and the getters read them by
 * position: match flag at 0, name at 1, size at 2, raw bytes at 3. SaveFile builds a relative path
 * from two preference values, creates the parent folders, and streams element 3 to disk. It then
 * stores a checksum of the written file in the same preferences.
 */
package com.elrovo.housebot.softwareremote.Network;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrovo.housebot.softwareremote.MainHelper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ServerFileUpdateResponseMessage extends SocketMessage
{
	public ServerFileUpdateResponseMessage(LEDataInputStream dis)
	{
		super(SocketMessage.midServerFileUpdateCheckResponse);
		UnserializeFromBuffer(dis);
	}
	
	public boolean GetFilesMatchFlag()
	{
		return GetBooleanElementAt(0);
	}
	
	public String GetFileName()
	{
		return(GetStringElementAt(1));
	}
	
	public int GetFileSize()
	{
		return(GetIntElementAt(2));
	}
	
	/**
	 * Returns false without touching disk when the announced size is zero or less. Example: with
	 * default preferences, the name "skin\main.xml" lands at
	 * <filesDir>/config/themes/skin/main.xml. Because it ends in .xml, its bytes go through the
	 * ISO-8859-1 text conversion in VoidMessageData.GetData.
	 */
	public boolean SaveFile()
	{
		int nFileSize = GetFileSize();
		
		if (nFileSize <= 0)
			return(false);
		
		String szFileName = GetFileName();
		boolean bIsXml = szFileName.endsWith(".xml");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainHelper.gMainHelper.m_Context);
		String szConfigDir = prefs.getString("config_dir", "config");
		String szThemeDir = prefs.getString("theme_dir", "themes");

		File filesDir = MainHelper.gMainHelper.m_Context.getFilesDir();
		// Backslashes in the server's name become forward slashes, so a path like "a\b.xml" maps
		// to a subfolder.
		String szDataFileName = szConfigDir + "/" + szThemeDir + "/" + szFileName.replace('\\', '/');

		File fi = new File(szDataFileName);
		String szParentDir = fi.getParent();
		
		try
		{
			if (szParentDir != null)
			{
				fi = new File(filesDir, szParentDir);		// path is relative to the files directory so prepend that
				fi.mkdirs();
			}
			
			String szFullFileName = filesDir.getAbsolutePath() + "/" + szDataFileName;

			FileOutputStream fos = new FileOutputStream(szFullFileName);
			
			DataOutputStream outputStream = new DataOutputStream(fos);

			// Element 3 must hold a VoidMessageData, because GetElementAt casts it to that type.
			boolean bReturnVal = GetElementAt(3, outputStream, bIsXml);
			outputStream.close();
			
			// Save the file checksum
			int cs = GetFileChecksum(szFullFileName);
			SharedPreferences.Editor editor = prefs.edit();
			// The key uses the hashCode of the absolute path, so the same file name under another
			// theme or config folder gets a separate entry.
			editor.putInt(("checksum-" + szFullFileName.hashCode()), cs);
			editor.apply();

			return(bReturnVal);
		}
		catch (IOException e)
		{
		    return(false);
		}
	}
	
	/**
	 * Adds every byte of the file as a signed value (-128..127) onto a starting value of -1, and
	 * int arithmetic wraps. Example: bytes 0x41 and 0xFF give -1 + 65 + (-1) = 63. Returns -1 if
	 * the file cannot be opened or a read fails; an empty file also yields -1.
	 */
	private int GetFileChecksum(String fileName)
	{
		try
		{
			InputStream is = new BufferedInputStream(new FileInputStream(fileName));

			int nChecksum = -1;
			int nOneByte;

			try
			{
				while ((nOneByte = is.read()) != (-1))
					nChecksum += (byte)nOneByte;

				is.close();
			}
			catch (IOException e)
			{
				return(-1);
			}
			return(nChecksum);
		}
		catch (FileNotFoundException e)
		{
			return(-1);
		}
	}

}
