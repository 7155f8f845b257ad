/*
 * Wraps a server notice that a mode changed state, parsed on construction: mode ID at position 0
 * and its active flag at 1.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ServerModeChangeStateNotificationMessage extends SocketMessage
{
	public ServerModeChangeStateNotificationMessage(LEDataInputStream dis)
	{
		super(SocketMessage.midServerModeChangeStateNotification);
		UnserializeFromBuffer(dis);
	}
	
	public int GetModeID()
	{
		return(GetIntElementAt(0));
	}

	public boolean GetActiveState()
	{
		return(GetBooleanElementAt(1));
	}
}
