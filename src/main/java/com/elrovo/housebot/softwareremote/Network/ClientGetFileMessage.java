/*
 * File request message. The four-argument form records the resource id, an existence flag, a
 * checksum and the filename; the no-argument form fills no slot.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientGetFileMessage extends SocketMessage {
    public ClientGetFileMessage() {
        super(SocketMessage.midClientGetFileRequest);
    }

    public ClientGetFileMessage(
            int resourceId,
            boolean fileExists,
            int checksum,
            String filename) {

        super(SocketMessage.midClientGetFileRequest);

        SetElementAt(0, resourceId);
        // The boolean sits between two ints: resourceId, flag, checksum, then filename.
        SetElementAt(1, fileExists);
        SetElementAt(2, checksum);
        SetElementAt(3, filename);
    }
}
