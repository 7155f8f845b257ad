/*
 * Counterpart of the bulk subscribe message that uses the unsubscribe message id; one string of
 * property names goes in slot 0, and the no-argument form sets no slot.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientBulkUnsubscribeToPropertiesMessage extends SocketMessage {
    public ClientBulkUnsubscribeToPropertiesMessage() {
        super(SocketMessage.midClientBulkUnsubscribeFromProperties);
    }

    public ClientBulkUnsubscribeToPropertiesMessage(
            String propertyNamesArry) {

        super(SocketMessage.midClientBulkUnsubscribeFromProperties);

        SetElementAt(0, propertyNamesArry);
    }

}
