/*
 * Requests a directory listing: slot 0 carries the caller's request id, and slot 1 carries the
 * path to list.
 */
package com.elrovo.housebot.softwareremote.Network;

public class ClientDirectoryListingRequestMessage extends SocketMessage {
    public ClientDirectoryListingRequestMessage(
            int requestId,
            String path) {

        super(SocketMessage.midClientDirectoryListingRequest);

        SetElementAt(0, requestId);
        SetElementAt(1, path);
    }
}
