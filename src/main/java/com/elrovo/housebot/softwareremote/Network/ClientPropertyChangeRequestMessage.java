/*
 * Requests a new value for a property: property id in slot 0, index in slot 1, and the new value
 * as a string in slot 2.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientPropertyChangeRequestMessage extends SocketMessage {
    public ClientPropertyChangeRequestMessage() {
        super(SocketMessage.midClientPropertyChangeRequest);
    }

    public ClientPropertyChangeRequestMessage(
            int propertyId,
            int index,
            String newPropertyValue) {

        super(SocketMessage.midClientPropertyChangeRequest);

        SetElementAt(0, propertyId);
        SetElementAt(1, index);
        SetElementAt(2, newPropertyValue);
    }
}
