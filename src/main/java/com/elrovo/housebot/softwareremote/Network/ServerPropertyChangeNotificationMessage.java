/*
 * Wraps a server notice that a device property changed, parsed on construction: device ID at 0,
 * property ID at 1, and the new value as a string at 2.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ServerPropertyChangeNotificationMessage extends SocketMessage
{
	public ServerPropertyChangeNotificationMessage(LEDataInputStream dis)
	{
		super(SocketMessage.midServerPropertyChangeNotification);
		UnserializeFromBuffer(dis);
	}
	
	public int GetDeviceID()
	{
		return(GetIntElementAt(0));
	}
	
	public int GetPropertyID()
	{
		return(GetIntElementAt(1));
	}

	public String GetPropertyValue()
	{
		return(GetStringElementAt(2));
	}
}
