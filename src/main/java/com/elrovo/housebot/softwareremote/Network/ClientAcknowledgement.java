/*
 * Acknowledgment message that is either filled from an input stream or built with one message id.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientAcknowledgement extends SocketMessage {
    public ClientAcknowledgement(
            LEDataInputStream inStream) {

        super(SocketMessage.midClientAcknowledgment);

        UnserializeFromBuffer(inStream);
    }

    public ClientAcknowledgement(
            int messageId) {

        super(SocketMessage.midClientAcknowledgment);

        // The acknowledged message id goes in slot 0.
        SetElementAt(0, messageId);
    }
}
