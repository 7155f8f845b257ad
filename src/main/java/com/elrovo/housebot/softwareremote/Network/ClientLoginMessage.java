package com.elrovo.housebot.softwareremote.Network;

public class ClientLoginMessage extends SocketMessage {
    public ClientLoginMessage() {
        super(1001);
    }

    public ClientLoginMessage(
            int version,
            String loginName,
            String password,
            String applicationName,
            String passwordDigest) {

        super(1001);

        SetElementAt(0, version);
        SetElementAt(1, loginName);
        // Slot 2 holds the password and slot 4 a separate digest string, in this order.
        SetElementAt(2, password);
        SetElementAt(3, applicationName);
        SetElementAt(4, passwordDigest);
    }
}
