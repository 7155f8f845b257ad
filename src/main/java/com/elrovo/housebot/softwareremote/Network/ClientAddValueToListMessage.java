package com.elrovo.housebot.softwareremote.Network;

public class ClientAddValueToListMessage extends SocketMessage {

    public ClientAddValueToListMessage(
            int propertyId,
            String value,
            int index,
            int flags) {

        super(SocketMessage.midClientAddValueToList);

        // Slot order is fixed: property id, value, index, then flags.
        SetElementAt(0, propertyId);
        SetElementAt(1, value);
        SetElementAt(2, index);
        SetElementAt(3, flags);
    }
}
