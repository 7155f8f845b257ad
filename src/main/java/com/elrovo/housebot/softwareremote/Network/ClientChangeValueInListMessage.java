package com.elrovo.housebot.softwareremote.Network;

public class ClientChangeValueInListMessage extends SocketMessage {
    /**
     * Codes for operationToPerform in slot 1.
     */
    public static final int fDelete = 0;
    public static final int fMoveUp = 1;
    public static final int fMoveDown = 2;

    public ClientChangeValueInListMessage(
            int propertyId,
            int operationToPerform,
            int index,
            int targetIndex) {

        super(SocketMessage.midClientChangeValueInList);

        SetElementAt(0, propertyId);
        // Any int is accepted here, with no check against the f constants.
        SetElementAt(1, operationToPerform);
        SetElementAt(2, index);
        SetElementAt(3, targetIndex);
    }
}
