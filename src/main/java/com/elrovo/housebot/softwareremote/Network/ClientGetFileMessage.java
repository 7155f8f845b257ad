package com.elrovo.housebot.softwareremote.Network;

public class ClientGetFileMessage extends SocketMessage {
    public ClientGetFileMessage() {
        super(1018);
    }

    public ClientGetFileMessage(
            int pacsraId,
            boolean allowCompressed,
            int platformId,
            String filename) {

        super(1018);

        SetElementAt(0, pacsraId);
        // The boolean sits between two ints: pacsraId, flag, platformId, then filename.
        SetElementAt(1, allowCompressed);
        SetElementAt(2, platformId);
        SetElementAt(3, filename);
    }
}
