/*
 * Subscribes to several properties in one message; the names go as a single string in slot 0, and
 * the no-argument constructor sets nothing.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientBulkSubscribeToPropertiesMessage extends SocketMessage {
    public ClientBulkSubscribeToPropertiesMessage() {
        super(SocketMessage.midClientBulkSubscribeToProperties);
    }

    public ClientBulkSubscribeToPropertiesMessage(
            String propertyNamesArry) {

        super(SocketMessage.midClientBulkSubscribeToProperties);

        SetElementAt(0, propertyNamesArry);
    }

}
