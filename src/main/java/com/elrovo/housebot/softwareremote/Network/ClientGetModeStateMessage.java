package com.elrovo.housebot.softwareremote.Network;

public class ClientGetModeStateMessage extends SocketMessage {
    public ClientGetModeStateMessage() {
        super(1011);
    }

    public ClientGetModeStateMessage(
            int modeId,
            int stateId) {

        super(1011);

        // Mode id goes in slot 0, state id in slot 1.
        SetElementAt(0, modeId);
        SetElementAt(1, stateId);

    }
}
