package com.elrovo.housebot.softwareremote.Network;

public class ClientBulkUnsubscribeToPropertiesMessage extends SocketMessage {
    public ClientBulkUnsubscribeToPropertiesMessage() {
        super(1020);
    }

    public ClientBulkUnsubscribeToPropertiesMessage(
            String propertyNamesArry) {

        super(1020);

        // Names are passed as a single string, with no splitting here.
        SetElementAt(0, propertyNamesArry);
    }

}
