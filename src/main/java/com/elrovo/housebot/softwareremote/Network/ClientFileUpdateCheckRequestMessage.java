package com.elrovo.housebot.softwareremote.Network;

public class ClientFileUpdateCheckRequestMessage extends SocketMessage {

    /**
     * Leaves all slots unset; the other constructor fills filename and version.
     */
    public ClientFileUpdateCheckRequestMessage() {
        super(1009);
    }

    public ClientFileUpdateCheckRequestMessage(
            String filename,
            int version) {

        super(1009);

        SetElementAt(0, filename);
        SetElementAt(1, version);
    }
}
