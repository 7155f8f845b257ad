/*
 * Requests execution of a task identified by the integer in slot 0; the no-argument form sets no
 * slot.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientTaskExecuteRequestMessage extends SocketMessage {

    public ClientTaskExecuteRequestMessage() {
        super(SocketMessage.midClientTaskExecuteRequest);
    }

    public ClientTaskExecuteRequestMessage(
            int propertyId) {

        super(SocketMessage.midClientTaskExecuteRequest);

        SetElementAt(0, propertyId);
    }
}
