/*
 * Requests several property values at once, passing every name together as one string in slot 0;
 * the no-argument form sets no slot.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientBulkGetPropertyValueMessage extends SocketMessage {
    public ClientBulkGetPropertyValueMessage() {
        super(SocketMessage.midClientBulkGetPropertyValues);
    }

    public ClientBulkGetPropertyValueMessage(
            String propertyNamesArry) {

        super(SocketMessage.midClientBulkGetPropertyValues);

        SetElementAt(0, propertyNamesArry);
    }

}
