package com.elrovo.housebot.softwareremote.Network;

/**
 * Both constructors pass 1016, so a parsed and a built acknowledgement match.
 */
public class ClientAcknowledgement extends SocketMessage {
    public ClientAcknowledgement(
            LEDataInputStream inStream) {

        super(1016);

        UnserializeFromBuffer(inStream);
    }

    public ClientAcknowledgement(
            int messageId) {

        super(1016);

        SetElementAt(0, messageId);
    }
}
