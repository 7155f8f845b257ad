/*
 * Wraps the server's answer to a property value request, parsed on construction: control ID at 0,
 * device ID at 1, property ID at 2, value string at 3.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ServerPropertyValueResponseMessage extends SocketMessage
{

	public ServerPropertyValueResponseMessage(LEDataInputStream dis)
	{
		super(SocketMessage.midServerPropertyValueResponse);
		UnserializeFromBuffer(dis);
	}
	
	public int GetControlID()
	{
		return(GetIntElementAt(0));
	}
	
	public int GetDeviceID()
	{
		return(GetIntElementAt(1));
	}
	
	public int GetPropertyID()
	{
		return(GetIntElementAt(2));
	}

	public String GetPropertyValue()
	{
		return(GetStringElementAt(3));
	}
}
