package com.elrovo.housebot.softwareremote.Network;

public class ClientAddValueToListMessage extends SocketMessage {

    public ClientAddValueToListMessage(
            int index,
            String value,
            int deviceId,
            int propertyId) {

        super(SocketMessage.midClientAddValueToList);

        // Slot order is fixed: index, value, device id, then property id.
        SetElementAt(0, index);
        SetElementAt(1, value);
        SetElementAt(2, deviceId);
        SetElementAt(3, propertyId);
    }
}
