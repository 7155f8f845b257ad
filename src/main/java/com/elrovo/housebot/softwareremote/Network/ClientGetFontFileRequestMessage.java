/*
 * Requests a font file, naming the file in slot 0 and giving the height as an integer in slot 1;
 * the no-argument constructor sets neither.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientGetFontFileRequestMessage extends SocketMessage {
    public ClientGetFontFileRequestMessage() {
        super(SocketMessage.midClientGetFontFileRequest);
    }

    public ClientGetFontFileRequestMessage(
            String filename,
            int height) {

        super(SocketMessage.midClientGetFontFileRequest);

        SetElementAt(0, filename);
        SetElementAt(1, height);
    }
}
