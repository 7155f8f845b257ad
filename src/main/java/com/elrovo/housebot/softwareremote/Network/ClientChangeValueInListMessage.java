/*
 * Asks for a change to one entry of a list: slot 0 holds one of the operation codes below,
 * followed by the entry index, device id and property id. The constructor does not check the code.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientChangeValueInListMessage extends SocketMessage {
    /**
     * Codes for operation in slot 0.
     */
    public static final int fDelete = 0;
    public static final int fMoveUp = 1;
    public static final int fMoveDown = 2;

    public ClientChangeValueInListMessage(
            int operation,
            int index,
            int deviceId,
            int propertyId) {

        super(SocketMessage.midClientChangeValueInList);

        SetElementAt(0, operation);
        SetElementAt(1, index);
        SetElementAt(2, deviceId);
        SetElementAt(3, propertyId);
    }
}
