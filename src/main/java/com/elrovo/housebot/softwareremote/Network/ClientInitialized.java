/*
 * Initialization message that can carry the bytesReceived count as an integer in slot 0.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientInitialized extends SocketMessage {
    public ClientInitialized() {
        super(SocketMessage.midClientInitialized);
    }

    public ClientInitialized(int bytesReceived) {
        super(SocketMessage.midClientInitialized);
        SetElementAt(0, bytesReceived);
    }
}
