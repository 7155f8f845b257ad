/*
 * Requests a mode change: slot 0 holds the mode id, and slot 1 holds the requested state as a
 * boolean.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientModeChangeRequestMessage extends SocketMessage {
    public ClientModeChangeRequestMessage() {
        super(SocketMessage.midClientChangeModeState);
    }

    public ClientModeChangeRequestMessage(
            int modeId,
            boolean requestedState) {

        super(SocketMessage.midClientChangeModeState);

        SetElementAt(0, modeId);
        SetElementAt(1, requestedState);
    }
}
