/*
 * Wraps the server's ping status request, parsed on construction; it has no field getters.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ServerPingStatusRequestMessage extends SocketMessage
{
	public ServerPingStatusRequestMessage(LEDataInputStream dis)
	{
		super(SocketMessage.midServerPingStatusRequest);
		UnserializeFromBuffer(dis);
	}
}
