/*
 * Asks for a mode's state, with the mode id in slot 0 and the state id in slot 1; the no-argument
 * form sets nothing.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientGetModeStateMessage extends SocketMessage {
    public ClientGetModeStateMessage() {
        super(SocketMessage.midClientGetModeStateRequest);
    }

    public ClientGetModeStateMessage(
            int modeId,
            int stateId) {

        super(SocketMessage.midClientGetModeStateRequest);

        SetElementAt(0, modeId);
        SetElementAt(1, stateId);

    }
}
