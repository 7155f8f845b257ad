package com.elrovo.housebot.softwareremote.Network;

public class ClientGetFontFileRequestMessage extends SocketMessage {
    public ClientGetFontFileRequestMessage() {
        super(1022);
    }

    public ClientGetFontFileRequestMessage(
            String filename,
            int height) {

        super(1022);

        // Slot 0 holds the filename and slot 1 the height as an int.
        SetElementAt(0, filename);
        SetElementAt(1, height);
    }
}
