package com.elrovo.housebot.softwareremote.Network;

public class ClientTaskExecuteRequestMessage extends SocketMessage {

    public ClientTaskExecuteRequestMessage() {
        super(1006);
    }

    public ClientTaskExecuteRequestMessage(
            int propertyId) {

        super(1006);

        // The task is named by a property id, the only slot.
        SetElementAt(0, propertyId);
    }
}
