/*
 * Login message built from five values: an integer API version, then four strings for client
 * version, client name, device name and password. The no-argument form sets no slot.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientLoginMessage extends SocketMessage {
    public ClientLoginMessage() {
        super(SocketMessage.midClientLogin);
    }

    public ClientLoginMessage(
            int apiVersion,
            String clientVersion,
            String clientName,
            String deviceName,
            String password) {

        super(SocketMessage.midClientLogin);

        SetElementAt(0, apiVersion);
        SetElementAt(1, clientVersion);
        // Slot 2 holds the client name and slot 4 the password, in this order.
        SetElementAt(2, clientName);
        SetElementAt(3, deviceName);
        SetElementAt(4, password);
    }
}
