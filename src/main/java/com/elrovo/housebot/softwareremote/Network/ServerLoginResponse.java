/*
 * Wraps the server's login reply, parsed on construction, with the accepted flag at position 0 and
 * the default theme name at 1.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ServerLoginResponse extends SocketMessage
{
	public ServerLoginResponse(LEDataInputStream dis)
	{
		super(SocketMessage.midServerLoginResponse);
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
}
