package com.elrovo.housebot.softwareremote.Network;

//--------------------------------------------------------------------------------------------------------------------------------------
//----- Message [MID_SERVER_DIRECTORY_LISTING_RESPONSE_MESSAGE]  ---------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------------------------------------------

// [Elements]
// Must be a 4 byte int to match server (long)
// LONG: nControlID
// String: szDirListing
public class ServerDirectoryListingResponseMessage extends SocketMessage   {
	
	/**
	 * ID 2009 matches the case in IPThread that forwards this message to handler code 110.
	 */
	public ServerDirectoryListingResponseMessage(LEDataInputStream pBuffer)   {
		// Initialize the base object
		super(SocketMessage.midServerDirectoryListingResponse);
		
		// UnSerialize the message
		UnserializeFromBuffer(pBuffer);
	}
	
	// Getters
	
	public int GetControlID()   {
		// Element 0 is a 4-byte int, matching the server's long.
		return(GetIntElementAt(0));
	}
	
	public String GetDirListing()   {
		return(GetStringElementAt(1));
	}
}
