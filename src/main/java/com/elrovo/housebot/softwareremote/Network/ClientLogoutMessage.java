/*
 * Logout message; the constructor passes the id and sets no slot.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientLogoutMessage extends SocketMessage {
    public ClientLogoutMessage() {
        super(SocketMessage.midClientLogout);
    }
}
