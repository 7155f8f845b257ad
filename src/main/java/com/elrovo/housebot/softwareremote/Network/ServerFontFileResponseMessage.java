/*
 * Decodes the server's reply to a font file request and saves the font bytes under the theme's
 * fonts folder. The constructor parses the fields, and the getters read them by position: font
 * name 0, style 1, file name 2, size 3, raw bytes 4.
 */
package com.elrovo.housebot.softwareremote.Network;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrovo.housebot.softwareremote.MainHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ServerFontFileResponseMessage extends SocketMessage
{
	public ServerFontFileResponseMessage(LEDataInputStream dis)
	{
		super(SocketMessage.midServerGetFontFileResponse);
		UnserializeFromBuffer(dis);
	}
	
	public String GetFontName()
	{
		return(GetStringElementAt(0));
	}
	
	public int GetFontStyle()
	{
		return(GetIntElementAt(1));
	}
	
	public String GetFileName()
	{
		return(GetStringElementAt(2));
	}
	
	public int GetFileSize()
	{
		return(GetIntElementAt(3));
	}
	
	/**
	 * Returns false for a size of zero or less. With default preferences, the name "a.ttf" is
	 * written to <filesDir>/config/themes/fonts/a.ttf. Unlike the update reply, no checksum is
	 * stored and no text conversion is applied.
	 */
	public boolean SaveFile()
	{
		int nFileSize = GetFileSize();
		
		if (nFileSize <= 0)
			return(false);
		
		String szFileName = GetFileName();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainHelper.gMainHelper.m_Context);
		String szConfigDir = prefs.getString("config_dir", "config");
		String szThemeDir = prefs.getString("theme_dir", "themes");

		File filesDir = MainHelper.gMainHelper.m_Context.getFilesDir();
		// Backslashes in the name are left as they are here.
		String szDataFileName = szConfigDir + "/" + szThemeDir + "/fonts/" + szFileName;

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

			// Passing false copies element 4's bytes unchanged.
			boolean bReturnVal = GetElementAt(4, outputStream, false);
			outputStream.close();
			
			return(bReturnVal);
		}
		catch (IOException e)
		{
		    return(false);
		}
	}
}
