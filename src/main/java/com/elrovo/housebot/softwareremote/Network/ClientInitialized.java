package com.elrovo.housebot.softwareremote.Network;

public class ClientInitialized extends SocketMessage {
    public ClientInitialized() {
        super(1017);
    }

    /**
     * Reports a byte count in slot 0; the no-arg form sets nothing.
     */
    public ClientInitialized(int bytesReceived) {
        super(1017);
        SetElementAt(0, bytesReceived);
    }
}
