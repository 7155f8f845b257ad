package com.elrovo.housebot.softwareremote.Network;

public class ClientBulkSubscribeToPropertiesMessage extends SocketMessage {
    public ClientBulkSubscribeToPropertiesMessage() {
        super(1021);
    }

    public ClientBulkSubscribeToPropertiesMessage(
            String propertyNamesArry) {

        super(1021);

        // All property names go in one string in slot 0.
        SetElementAt(0, propertyNamesArry);
    }

}
