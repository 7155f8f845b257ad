/*
 * Asks for one property value, identified by a property id and an index.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientGetPropertyValueMessage extends SocketMessage {
    public ClientGetPropertyValueMessage() {
        super(SocketMessage.midClientGetPropertyValueRequest);
    }

    public ClientGetPropertyValueMessage(
            int propertyId,
            int index){

        super(SocketMessage.midClientGetPropertyValueRequest);

        // Slot 0 is always written as 0, which moves the property id and index to slots 1 and 2.
        SetElementAt(0, 0);
        SetElementAt(1, propertyId);
        SetElementAt(2, index);
    }

}
