package com.elrovo.housebot.softwareremote.Network;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elrovo.housebot.softwareremote.HelperFactory;
import com.elrovo.housebot.softwareremote.MainActivity;
import com.elrovo.housebot.softwareremote.MainHelper;
import com.elrovo.housebot.softwareremote.Theme.ClientTheme;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Semaphore;

/**
 * Network worker for one remote. It connects to the server, logs in and reads messages until the
 * session ends. Then it sleeps and retries until terminateConnection is called.
 */
public class IPThread extends Thread
{
	// These are the main variables used across the main loop
	private Socket m_socClient;
	/**
	 * Both streams are little-endian, so message IDs and integers cross the socket low byte first.
	 */
	private LEDataInputStream m_Reader;
	private LEDataOutputStream m_Writer = null;
	private boolean				m_bTerminate = false;
	
	private boolean				m_bActiveConnection = false;		// True if a connection is active

	private boolean				m_bServerNoAddressWarned = false;

	/**
	 * Starts at -1 so the first InitializeConnection raises it to 0 and the connect message shows
	 * no "Retry #".
	 */
	private int					m_nInitConnectionRetries = -1;		// Number of times connecting server has been tried
	private int					m_nInitLoginRetries	= 0;		// Number of retries for login until first success

	/**
	 * Cleared by a refused login or an API mismatch, which stops new connect attempts. Only a
	 * failed SendMessage sets it back to true.
	 */
	private boolean				m_bRetryLogin = true;
	private int					m_nSettingsWaitRetries = 0;
	private int					m_nWiFiRetries = 0;

	private boolean				m_bWaitingForInput = false;			// True while waiting for the user to supply input
	private String				m_szPassword = "";					// Current Password being used

	private MainHelper			m_Helper = null;					// Helper object

	private ServerWatchdogThread m_threadServerWatchdog;			// The watchdog thread

	private String m_szLoggedInClientName = null;					// This is the name of the client logged in or null if not logged in
	private String m_szPendingLoggedInClientName = null;			// This is the name of the pending client login
	/**
	 * A single permit, so only one sender thread writes to m_Writer at a time.
	 */
	private Semaphore m_mutexNetworkWriter;
	/**
	 * Order ticket given to the next sender thread. m_nRunningThreadNdx is the ticket currently
	 * allowed to write.
	 */
	private int m_nNextThreadNdx;
	private int m_nRunningThreadNdx;

	public IPThread(MainHelper TheHelper)
	{
		// Initialize the thread class
		super();

		m_mutexNetworkWriter = new Semaphore(1);
		m_nNextThreadNdx = 0;
		m_nRunningThreadNdx = 0;

		// Set the Thread Name
		this.setName("IPThread");

		// Set the Helper Object
		m_Helper = TheHelper;
	}
	
	// Return the Helper
	public MainHelper GetHelper()
	{
		return m_Helper;
	}

	// Run
	public void run()
	{
		// save the name and address of the server
		String szServerAddress = null;
		String szClientName = null;

		// If reinitializing then display a dialog
		if (m_Helper.m_bReInitializing)
		{
			// Display a message for this thread
			m_Helper.DisplayMessage("ReInitializing Connection", 2);
		}

		// Now start the watchdog thread
		m_threadServerWatchdog = new ServerWatchdogThread(this);
		m_threadServerWatchdog.start();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_Helper.m_Context);
		
		// Loop
		while (!m_bTerminate)
		{
			long nSleep_ms;

			// Connection loop; left when terminating, waiting for input or on a duplicate client name
			while (true)
			{
				nSleep_ms = 1000;

				// Check if we are terminating the connection or waiting for the password
				if (m_bTerminate || m_bWaitingForInput)
					break;

				// Sources in order: helper fields, then the launching intent's shortcut extras,
				// then saved preferences.
				szServerAddress = m_Helper.m_szServerAddress;
				szClientName = m_Helper.m_szClientName;

				if (szServerAddress == null || szClientName == null) {
					Intent intent = MainActivity.gMainActivity.getIntent();
					szServerAddress = intent.getStringExtra("com.elrovo.housebot.softwareremote.shortcut.server_address");
					szClientName = intent.getStringExtra("com.elrovo.housebot.softwareremote.shortcut.client_name");
				}

				if (szServerAddress == null) {
					// Preference defaults are empty strings, so unset settings reach the waiting
					// branch below. A name chosen in the client name prompt stays in the helper.
					szServerAddress = settings.getString("server_ip", "");
					szClientName = (m_Helper.m_szClientName != null ? m_Helper.m_szClientName : settings.getString("client_name", ""));
				}

				// Check if no server has been defined
				if (szServerAddress.isEmpty() || szClientName.isEmpty())
				{
					// If first time, then display message
					if (m_nSettingsWaitRetries == 0)   {
						// Display that we are waiting for connection settings to be entered
						m_Helper.DisplayMessage("Waiting for connection settings to be configured", 1);
					}

					// Increment the retry counts for the settings
					m_nSettingsWaitRetries++;
				}
				// Make sure no other running theme uses this client name
				else if (!m_Helper.isWidget() && HelperFactory.gHelperFactory.IsThereARunningThemeWithThisName(szClientName))
				{
					// Display that the remote is already running
					m_Helper.DisplayMessage("Duplicate Running Client Name Error.", 1);

					// Clearing the helper's name makes the next pass fall back to the intent or
					// preferences.
					m_Helper.m_szClientName = null;
					break;
				}
				else if (m_bRetryLogin)
				{
					// Try initializing the connection
					if (InitializeConnection(szServerAddress))
					{
						// Now, try to login
						if (Login(szClientName))
						{
							m_Helper.LogMessageToFile("Read From Server started.");
							// Read until the connection ends
							ReadFromServer();
							// Now close the connection to the server
							BreakConnectionToServer();
							m_Helper.LogMessageToFile("Read From Server finished.");
						}
					}
				}

				// Sleep on failure for a second, longer after many retries
				if (m_nSettingsWaitRetries + m_nInitConnectionRetries + m_nInitLoginRetries >= 10)
					nSleep_ms = 5000;
				SystemClock.sleep(nSleep_ms);
			}

			// Sleep while waiting
			if (m_nWiFiRetries >= 10)
				nSleep_ms = 5000;
			SystemClock.sleep(nSleep_ms);

			// Try again
			m_nWiFiRetries++;
		}

		// Log that thread is terminating
		m_Helper.LogMessageToFile("Network Thread terminating.");
		
		// Terminate the watchdog thread
		m_threadServerWatchdog.TerminateThread();
	}

	// Waiting for input
	public void WaitingForInput()
	{
		// Makes run leave the connection loop and idle in the outer loop until SetPassword clears
		// the flag.
		m_bWaitingForInput = true;
	}

	// Set the password that user has supplied
	public void SetPassword(String szPassword)
	{
		// The password is stored before the flag is cleared, so the next Login sends the new
		// value.
		m_szPassword = szPassword;
		m_bWaitingForInput = false;
	}
	
	// Let's the class know to terminate the connection
	public void terminateConnection()
	{
		// Only sets the flag. The loops see it on their next check.
		m_bTerminate = true;
	}
	
    @Override
    protected void finalize() throws Throwable
    {
        m_Helper.DisplayMessage("IP Thread Ending", 2);
        super.finalize();
    }    

    ///////////////////////////////////////////////////////////////////////////////
    // This initializes the connection to the server
    ///////////////////////////////////////////////////////////////////////////////
	private boolean InitializeConnection(String szServerAddress)
	{
		// Increment the connection retry counter
		m_nInitConnectionRetries++;
		
		Log.i("Remote", "Initializing Connection");

		// Make sure there is a server address
		if (!szServerAddress.isEmpty())   {
			// Display a message that we are trying to connect to the server
			m_Helper.DisplayMessage("Connecting to HouseBot Server" + (m_nInitConnectionRetries > 0 ? " Retry # " + m_nInitConnectionRetries : ""), 1);

			// Used unless the address has the form host:port, for example "myserver:6000" gives
			// port 6000. With more than one colon the whole string and port 5015 are kept. A
			// non-numeric port throws and is reported by the generic catch.
			int nPort = 5015;
			
			// Start new IP Connection
			try
			{
				// Check if there is a port defined after a colon
				if (szServerAddress.indexOf(':') != -1)
				{
					String[] szTokens = szServerAddress.split(":");
					// Check if have 2 tokens
					if (szTokens.length == 2)   {
						// Save the server address
						szServerAddress = szTokens[0];
						
						// Extract the port
						nPort = Integer.parseInt(szTokens[1]);
					}
				}

				// Set the status of the connect
				m_bActiveConnection = false;

				m_Helper.DisplayMessage("Opening Socket server " + szServerAddress, 2);

				// Save a copy of this socket
				m_socClient = new Socket();
				m_socClient.setKeepAlive(true);
				// Small protocol messages are sent at once, not held back by Nagle's algorithm.
				m_socClient.setTcpNoDelay(true);
				// Use a connection timeout to make it fail to connect faster than the default.
				int nConnectionTimeout = 5*1000;
				// Fails after 5000 ms instead of waiting for the system connect timeout.
				m_socClient.connect(new InetSocketAddress(szServerAddress, nPort), nConnectionTimeout);

				// Get the streams
				m_Reader = new LEDataInputStream(m_socClient.getInputStream());
				m_Writer = new LEDataOutputStream(m_socClient.getOutputStream());
				
				// Set only after both streams exist, so a half-built connection never counts as
				// active.
				m_bActiveConnection = true;
				
				return true;
			}
			catch (UnknownHostException e)
			{
				// Display the connection
				m_Helper.DisplayMessage("Can't connect to server " + szServerAddress, 1);

				m_socClient = null;
			}
			catch (Exception e)
			{
				UiModeManager uiModeManager = (UiModeManager) m_Helper.m_Context.getSystemService(Context.UI_MODE_SERVICE);
				// Television UIs get "Click/Select" wording for remote-control navigation.
				if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
					m_Helper.DisplayMessage("Failed to connect to HouseBot Server. Click/Select for Settings.", 1);
				} else {
					m_Helper.DisplayMessage("Failed to connect to HouseBot. Click for Settings.", 1);
				}
				m_Helper.DisplayMessage("Connection error: " + e.getMessage(), 2);

				m_socClient = null;
			}
		}
		else if (!m_bServerNoAddressWarned)
		{
			// Only note the missing server address once
			m_bServerNoAddressWarned = true;
		}

		return false;
	}

	///////////////////////////////////////////////////////////////////////////////
	// This reads from the server in an endless loop until stopped
	///////////////////////////////////////////////////////////////////////////////
	private void ReadFromServer()
    {
		Message newMessage;

    	// Generate a message notifying of the connection
    	newMessage = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_CONNECTIVITY_STATE_CHANGED, 1, 0);
    	newMessage.sendToTarget();
    	
		while(true)
        {
        	try
            {
				// Get the header for the specified message
				int SocketMessageID = m_Reader.readInt();
				 
				// Update the heartbeat so that watchdog thread doesn't cause a timeout
				HelperFactory.gHelperFactory.UpdateHeartBeat("ReadFromServer");

				// Stop reading if the message could not be handled
				if (!HandleReceivedMessage(SocketMessageID))
					break;
            }
        	catch (SocketTimeoutException e)
            {
            	// This is a read timeout and not a keep alive timeout, let's ignore it.
            }
            catch (EOFException e)
            {
            	// During termination the socket error is expected, so nothing is shown.
            	if (!m_bTerminate)
            		// Display that there was an error reading from server
            		m_Helper.DisplayMessage("Error reading from server. End of Stream", 1);

            	// Exit the main loop because we don't want to shut down the client because of a server fault
            	break;
            }
        	catch (IOException e)
            {
            	if (!m_bTerminate)
            		// Display that there was an error reading from server
            		m_Helper.DisplayMessage("Error reading from server.  Error: " + e.getMessage(), 1);

            	// Exit the main loop because we don't want to shut down the client because of a server fault
            	break;
            }
        }

        // Inform the UI that we are now disconnected
        newMessage = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_CONNECTIVITY_STATE_CHANGED, 0, 0);
		newMessage.sendToTarget();

        // Close the connection to the server
        try
        {
        	// No Active Connection
        	m_bActiveConnection = false;
        	
        	// Close the socket
        	m_socClient.close();
        }
        catch (IOException e)
        {
        	m_Helper.DisplayMessage("Error closing connection to Server", 1);
        }
	}
	
	// Handle the incoming message
	private boolean HandleReceivedMessage(int MessageID)
	{
		Message msgToSend;

		// When a message is received, say that the server is alive
		m_threadServerWatchdog.ActivitySeenFromServerNow();

		// Check for Message ID
		switch (MessageID)
		{
		case SocketMessage.midServerPropertyChangeNotification:   {
			// Read in the message
			ServerPropertyChangeNotificationMessage msg = new ServerPropertyChangeNotificationMessage(m_Reader);

			// Forward the new message to the handler
			msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_PROPERTY_VALUE_CHANGE_NOTIFICATION, msg);
			msgToSend.sendToTarget();
		}
		break;

		case SocketMessage.midServerPropertyValueResponse:   {
			// Read in the message
			ServerPropertyValueResponseMessage msg = new ServerPropertyValueResponseMessage(m_Reader);

			// Forward the new message to the handler
			msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_PROPERTY_VALUE_RESPONSE, msg);
			msgToSend.sendToTarget();
		}
		break;

		// This ID has no body, so nothing more is read before the session ends.
		case SocketMessage.midServerLoginResponse:
			// The server does not accept the API version of this remote
			m_Helper.DisplayToastMessage("Login Failed!  API version of remote is not compatible with the HouseBot server.  Update this remote.");
			m_bRetryLogin = false;

			// Prevent logging in
			return false;

		// Every font file received counts down the outstanding file requests. At zero or below,
		// handler code 100 starts theme initialization.
		case SocketMessage.midServerGetFontFileResponse:   {
			// Read in the message
			ServerFontFileResponseMessage msg = new ServerFontFileResponseMessage(m_Reader);

			// Save the file to the disk
			msg.SaveFile();

			// Get the theme
			ClientTheme theme = m_Helper.GetTheme();

			// Update the count of outstanding file requests
			if (theme != null)   {
				theme.DecrementNumberOfOutstandingFileUpdateRequests();
				int nRequests = theme.GetNumberOfOutstandingFileUpdateRequests();

				// If there are zero requests outstanding, then send the message
				if (nRequests <= 0)   {
					// Now complete the initalization
					m_Helper.DisplayMessage("Initializing Theme", 1);
					// Send a theme initialize message
					msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_INIT_THEME);
					msgToSend.sendToTarget();
				}
			}

		}
		break;

		// The body is always read in full, even when checksums match, to keep the stream aligned.
		case SocketMessage.midServerFileUpdateCheckResponse:   {
			// Read in the message
			ServerFileUpdateResponseMessage msgFileUpdate = new ServerFileUpdateResponseMessage(m_Reader);

			// Only handle the file if the checksums differ
			if (msgFileUpdate.GetFilesMatchFlag() == false)
			{
				// Check if no file has been received
				if (msgFileUpdate.GetFileSize() <= 0)
				{
					String szDesiredFileName = msgFileUpdate.GetFileName();
					// Missing ttf files are not reported
					if (!szDesiredFileName.endsWith(".ttf"))
						// Tell the user that the file cannot be found on the server
						m_Helper.DisplayMessage("File [" + szDesiredFileName + "] NOT FOUND on server", 1);
				}
				else
				{
					// Display a toast to the user
					m_Helper.DisplayMessage("Received New File [" + msgFileUpdate.GetFileName() + "]", 1);
					
					// Now save the file to the disk
					boolean bSuccess = msgFileUpdate.SaveFile();
					if (!bSuccess)
						// Inform the user that we cannot save the file
						m_Helper.DisplayMessage("Error saving file [" + msgFileUpdate.GetFileName() + " to disk", 1);
				}
			}

			// Get the theme
			ClientTheme theme = m_Helper.GetTheme();

			// Get the theme loaded or process the xml files
			if (theme != null)   {
				// An xml file reloads the theme file, any other file decrements the requests
				String szFilename = msgFileUpdate.GetFileName();
				if (szFilename != null && !szFilename.isEmpty())   {
					// Check if this is a xml theme file
					if (szFilename.endsWith(".xml"))   {
						// Start loading the theme file
						theme.LoadThemeFile();
					}
					else   {
						theme.DecrementNumberOfOutstandingFileUpdateRequests();
						int nRequests = theme.GetNumberOfOutstandingFileUpdateRequests();

						// If there are zero requests outstanding, then send the message
						if (nRequests <= 0)   {
							// Now complete the initalization
							m_Helper.DisplayMessage("Initializing Theme", 1);
							// Send a theme initialize message
							msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_INIT_THEME);
							msgToSend.sendToTarget();
						}
					}
				}
				else   {
					// Continue like normal, but tell user what is up
					m_Helper.DisplayMessage("No default theme is configured for the remote", 1);
				}
			}
			else
				m_Helper.DisplayMessage("Unable to get Theme.", 1);
		}
		break;

		case SocketMessage.midServerModeChangeStateNotification:   {
			// Read in the message
			ServerModeChangeStateNotificationMessage msg = new ServerModeChangeStateNotificationMessage(m_Reader);

			// Forward the new message to the handler
			msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_MODE_CHANGE_NOTIFICATION, msg);
			msgToSend.sendToTarget();
		}
		break;

		case SocketMessage.midServerModeStateResponse: {
			// Read in the message
			ServerModeStateResponseMessage msg = new ServerModeStateResponseMessage(m_Reader);

			// Forward the new mode message to the handler
			msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_MODE_CHANGE_RESPONSE, msg);
			msgToSend.sendToTarget();
		}
		break;

		case SocketMessage.midServerControlClientRequest: {
			// Read in the message
			ServerControlClientRequestMessage msg = new ServerControlClientRequestMessage(m_Reader);

			// Forward the new message to the handler
			msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_CONTROL_CLIENT_REQUEST, msg);
			msgToSend.sendToTarget();
		}
		break;

		case SocketMessage.midServerDirectoryListingResponse: {
			// Read in the message
			ServerDirectoryListingResponseMessage msg = new ServerDirectoryListingResponseMessage(m_Reader);

			// Forward the new message to the handler
			msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_DIR_LISTING_RESPONSE, msg);
			msgToSend.sendToTarget();
		}
		break;

		// The body is read only to consume its bytes. The reply is an acknowledgement.
		case SocketMessage.midServerPingStatusRequest:   {
			// Read in the message
			ServerPingStatusRequestMessage msg = new ServerPingStatusRequestMessage(m_Reader);

			// Send an acknowledgement message
			ClientAcknowledgement msgAck = new ClientAcknowledgement(1);
			this.SendMessage(msgAck);			
		}
		break;


		case SocketMessage.midServerGetFileResponse:   {
			// Read in the message
			ServerGetFileResponseMessage msg = new ServerGetFileResponseMessage(m_Reader);

			// Forward the new message to the handler
			msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_GET_FILE_RESPONSE, msg);
			msgToSend.sendToTarget();
		}
		break;

		case SocketMessage.midServerLoginResponse2:
		{
			// Read in the message, and check if really client is logged in
			ServerLoginResponse2 msg = new ServerLoginResponse2(m_Reader);
			boolean bLoggedIn =	msg.GetLoginAccepted();

			String szThemeName = msg.GetDefaultTheme();

			// Set the theme name
			m_Helper.SetThemeName(szThemeName);

			// Set the server version
			m_Helper.SetServerVersion(msg.GetServerVersion());

			if (bLoggedIn)   {
				// A successful login resets the retry counters, so retry text and the 5000 ms
				// backoff start over.
				m_nInitConnectionRetries = 0;
				m_nInitLoginRetries = 0;

				// Display a message
				m_Helper.DisplayMessage("Login accepted.  Default Theme [" + szThemeName + "]", 1);

				// This is a confirmation that the user is now logged in
				m_Helper.SetLoggedinState(true);
				// The pending name from Login becomes the logged-in name only after the server
				// accepts it.
				m_szLoggedInClientName = m_szPendingLoggedInClientName;

				// Load the config file if the theme hasn't been already created
				if (m_Helper.GetTheme() == null)
				{
					// Send the request for the theme
					SendConfigFileValidationRequests();
					// Runs on this reader thread, so no server messages are read while it polls
					// for the login state.
					LoadClientConfigData();
					ValidateAndUpdateConfigFile("");
				}
				else
				{
					// Send a load complete
					msgToSend = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_REACTIVATE_SKINS);
					msgToSend.sendToTarget();
					
					// Tell the server it is ok to send data now
					ClientInitialized cSClientInitialized = new ClientInitialized(1);
					m_Helper.SendMessage(cSClientInitialized);
				}
			}
			else
			{
				// Not logged in
				m_Helper.SetLoggedinState(false);

				// Check the reason
				int nMaxAPIVersion = msg.GetMaxServerAPIVersion();

				// Once login fails, don't retry
				m_bRetryLogin = false;
				
				// Tell the user
				if (nMaxAPIVersion != MainHelper.API_VERSION)
					m_Helper.DisplayToastMessage("Login Failed! The server expected API version " + nMaxAPIVersion + " and this remote is API version 8");
				else
					m_Helper.DisplayToastMessage("Login Failed! Check the server error log for more information.");
					
				// Prevent logging in
				return false;
			}
		}
		break;

		// The body length of an unknown ID cannot be known, so the stream cannot be resynced and
		// the session ends.
		default:
		// A Message we didn't understand, we can't afford to ignore it cuz might not know where message ends
			m_Helper.DisplayToastMessage("Unknown Message ID received from the server [" + MessageID + "]");

			// Terminate the operation
			return false;
		}
		
		return true;
	}

	//Function that requests the theme file check from the server
	private void SendConfigFileValidationRequests()   {
		// Get the name of the theme we want to request
		String szThemeName = m_Helper.GetThemeName();

		// Create the theme
		m_Helper.CreateTheme(szThemeName);

		// Get the checksum of the current theme file
		int nChecksum = m_Helper.GetTheme().GetThemeFileChecksum();
		
		// Create a message to send the file request to the server
		ClientFileUpdateCheckRequestMessage msgClientFileUpdateCheckRequest = new ClientFileUpdateCheckRequestMessage(szThemeName, nChecksum);

		// Send the message to the server
		SendMessage(msgClientFileUpdateCheckRequest);
	}

	//Function that waits for the login and then checks the config file
	private boolean LoadClientConfigData()   {
		// Wait until the user is logged
		while (!m_Helper.IsLoggedIn())
			SystemClock.sleep(100);

		String szErrrorText = "";
		ValidateAndUpdateConfigFile(szErrrorText);

		return false;
	}

	private void ValidateAndUpdateConfigFile(String szErrorText)   {
		// Only report the check when there is error text
		if (!szErrorText.isEmpty())
			m_Helper.DisplayMessage("Checking Theme file for updates...", 1);

		return;
	}

	// This sends a message to the server on its own thread, keeping the order
	// in which the messages were passed in.
	public  synchronized void SendMessage(SocketMessage msgToSend)
	{
		// If there is no writer, then just return
		if (m_Writer == null)
			return;
		
		// Send the message on its own thread
		new Thread(new Runnable()
		{
			// This will help keep the messages on one thread from executing before a previous thread
			public int m_nThreadNdx;

			@Override
			public void run()
			{
				try
				{
					// Wait for prior thread to execute
					int nWaitTime_ms = 0;
					// Polls every 10 ms for up to 2000 ms. For example, ticket 2 waits until
					// tickets 0 and 1 have written, then writes anyway after 200 polls.
					while (m_nThreadNdx != m_nRunningThreadNdx && nWaitTime_ms < 2*1000)
					{
						Thread.sleep(10);
						nWaitTime_ms += 10;
					}
					
					// Acquire the resource
					m_mutexNetworkWriter.acquire();
					// Write out the message to the buffer
					msgToSend.SerialzeToBuffer(m_Writer);
					
					// Send the message out the wire!
					m_Writer.flush();
					
					// Increment the thread number
					m_nRunningThreadNdx = m_nThreadNdx + 1;
					// Release the resource
					m_mutexNetworkWriter.release();
				}				
				catch (Exception e)
				{
					// Increment the thread number
					m_nRunningThreadNdx = m_nThreadNdx + 1;
					// Release the resource
					m_mutexNetworkWriter.release();
					
					// Tell the user there was a problem
					if (!m_bTerminate)
					{
						m_Helper.DisplayToastMessage("Error sending message to server");
						// A send failure re-enables connect and login attempts.
						m_bRetryLogin = true;
					}
				}
			}
			
			// Passes a thread ID to help keep the order of execution
			private Runnable Init(int nNextThreadID)
			{
				m_nThreadNdx = nNextThreadID;
				
				return this;
			}
		}.Init(m_nNextThreadNdx++)).start();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// This sends the login message to the server.
	///////////////////////////////////////////////////////////////////////////////
	private boolean Login(String szClientName)
	{
		// Make sure we don't send the string with length == 0
		if (szClientName.isEmpty())
			return false;

		// Display a login message
		m_Helper.DisplayMessage("Logging in" + (m_nInitLoginRetries > 0 ? " Retry # " + m_nInitLoginRetries : ""), 1);
		// Increment the login retry count
		m_nInitLoginRetries++;

		// Save the pending client name
		m_szPendingLoggedInClientName = szClientName;

		// Create the message
		String buildname = Build.MANUFACTURER+" "+Build.MODEL;
		ClientLoginMessage LoginMessage = new ClientLoginMessage(MainHelper.API_VERSION, MainHelper.CLIENT_VERSION, szClientName, buildname, m_szPassword);
		
		// Send the login message
		SendMessage(LoginMessage);

		// True means only that the login was queued. Acceptance or refusal arrives later as
		// message 2014.
		return true;
	}
	
	// Disconnects from the server
	public void BreakConnectionToServer()
	{
		// Stop the connection with the server 
        try
        {
    		// Do this if we have haven't already terminated.
    		if (!m_bTerminate && m_socClient != null)
    			if (m_bActiveConnection && m_socClient != null)
    				// Close the socket
    				m_socClient.close();
        }
        catch (IOException e)   {		}
        
        // Set that we are no longer logged in
        m_szLoggedInClientName = null;
	}
	
	// Returns true if the connection is active
	public boolean IsConnectionActive()
	{
		return m_bActiveConnection;
	}

	// Return the name that we are logged in as
	public String GetLoggedInClientName()
	{
		return m_szLoggedInClientName;
	}
}
