/*
 * Wraps the server's answer to a mode state query, parsed on construction: resource ID at 0, mode
 * ID at 1, active flag at 2.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ServerModeStateResponseMessage extends SocketMessage
{
	public ServerModeStateResponseMessage(LEDataInputStream dis)
	{
		super(SocketMessage.midServerModeStateResponse);
		UnserializeFromBuffer(dis);
	}
	
	public int GetResourceID()
	{
		return(GetIntElementAt(0));
	}
	
	public int GetModeID()
	{
		return(GetIntElementAt(1));
	}

	public boolean GetActiveState()
	{
		return(GetBooleanElementAt(2));
	}
}
