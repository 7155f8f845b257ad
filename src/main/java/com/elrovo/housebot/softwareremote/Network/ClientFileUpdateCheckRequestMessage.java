/*
 * Asks whether a file has an update, sending the file name in slot 0 and the version integer in
 * slot 1; the no-argument form sets no slot.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientFileUpdateCheckRequestMessage extends SocketMessage {

    public ClientFileUpdateCheckRequestMessage() {
        super(SocketMessage.midClientFileUpdateCheckRequest);
    }

    public ClientFileUpdateCheckRequestMessage(
            String filename,
            int version) {

        super(SocketMessage.midClientFileUpdateCheckRequest);

        SetElementAt(0, filename);
        SetElementAt(1, version);
    }
}
