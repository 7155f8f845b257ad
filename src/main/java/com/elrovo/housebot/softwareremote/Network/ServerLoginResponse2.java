/*
 * Second form of the login reply, parsed on construction. After the accepted flag and default
 * theme, it adds the server version string at position 2 and the highest API version the server
 * supports at 3.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ServerLoginResponse2 extends SocketMessage
{
	public ServerLoginResponse2(LEDataInputStream dis)
	{
		super(SocketMessage.midServerLoginResponse2);
		UnserializeFromBuffer(dis);
	}
	
	public boolean GetLoginAccepted()
	{
		return(GetBooleanElementAt(0));
	}
	
	public String GetDefaultTheme()
	{
		return(GetStringElementAt(1));
	}
	
	public String GetServerVersion()
	{
		return(GetStringElementAt(2));
	}
	
	public int GetMaxServerAPIVersion()
	{
		return(GetIntElementAt(3));
	}
}
