package com.elrovo.housebot.softwareremote.Network;

public class ClientBulkGetPropertyValueMessage extends SocketMessage {
    public ClientBulkGetPropertyValueMessage() {
        super(1023);
    }

    public ClientBulkGetPropertyValueMessage(
            String propertyNamesArry) {

        super(1023);

        // The whole name list travels as one string in slot 0.
        SetElementAt(0, propertyNamesArry);
    }

}
