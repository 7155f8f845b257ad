/*
 * Runs the app against the test server in m_server and checks each connection case by reading that
 * server's log and the app's status list. The cases are a retry when nothing listens, refusal by a
 * server of another API version, the password prompt's OK and Cancel, the start panel chosen from
 * a cached theme, ping acknowledgement, logout on close, and refusal of a second client under a
 * name already logged in. Tests reuse m_controller and m_activity and restart the app with pause,
 * stop and destroy before StartApp again, so the log keeps entries from every earlier start in the
 * same test.
 */
package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import server.RemoteServer;

/** Connect and log in, password prompt, cached theme, keep-alive, duplicate name. */
public class ConnectionTest extends ServerTestBase
{
	/**
	 * Counts the log lines that contain the text. Tests take a count before an action and wait for
	 * it to grow, so matching entries from an earlier start in the same test can't satisfy the
	 * wait.
	 */
	private long Count(String szText)
	{
		return m_server.getLog().stream().filter(s -> s.contains(szText)).count();
	}

	@Test
	public void unreachableServerIsRetriedThenAnOtherApiVersionIsRefused() throws Exception
	{
		// The port is read before the server stops, so a bare socket can later listen at the
		// address the app keeps retrying.
		int nPort = m_server.getPort();
		m_server.stop();
		StartApp("Den");
		// Both statuses are needed: the first failure, then proof that at least one retry followed
		// it.
		WaitFor("a retry", () -> StatusShown("Failed to connect to HouseBot. Click for Settings.") && StatusShown("Connecting to HouseBot Server Retry # 1"));

		// A server of API 9 refuses the login: 2014 [0, "", "3.60.0", 9]
		try (ServerSocket listener = new ServerSocket(nPort, 50, InetAddress.getByName("127.0.0.1")); Socket socket = listener.accept())
		{
			// The login is read into a 200-byte buffer and discarded without parsing; the reply
			// does not depend on it.
			socket.getInputStream().read(new byte[200]);	// the login
			// Little-endian frame: id 2014, total size 38, then each element as a type short and
			// an int value or string length. The size adds up as 8 for id and size, 6 for the int
			// 0, 6 for the empty string, 6 plus 6 bytes for "3.60.0" and 6 for the int 9, giving
			// 38.
			ByteBuffer bb = ByteBuffer.allocate(38).order(ByteOrder.LITTLE_ENDIAN).putInt(2014).putInt(38);
			bb.putShort((short) 1).putInt(0).putShort((short) 2).putInt(0).putShort((short) 2).putInt(6).put("3.60.0".getBytes()).putShort((short) 1).putInt(9);
			socket.getOutputStream().write(bb.array());
			// The last element, 9, differs from the app's own API 8, so the login is refused with
			// this status.
			WaitFor("the refusal", () -> StatusShown("Login Failed! The server expected API version 9 and this remote is API version 8"));
		}
	}

	@Test
	public void passwordPromptSendsTheTypedPasswordAndCancelAnEmptyOne() throws Exception
	{
		StartServer("secret");
		// password_prompt is set before the app starts, so it asks for the password instead of
		// logging in with a stored one.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("password_prompt", true).commit();
		StartApp("Den");
		// The dialog's view itself is cast to EditText, so the prompt must use a bare text field
		// as its view.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("secret");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WaitFor("the login", () -> StatusShown("Login accepted.  Default Theme [Sample.xml]"));
		// The typed password is the last string element of the login the server logged.
		assertTrue(ServerLogged("\"secret\"]"));

		m_controller.pause().stop().destroy();
		StartApp("Den");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancel still sends a login 1001 whose last element is an empty string; it does not skip
		// the login.
		WaitFor("Cancel's empty password", () -> m_server.getLog().stream().anyMatch(s -> s.contains("-> 1001") && s.endsWith(", \"\"]")));
	}

	@Test
	public void cachedThemeGetsFilesMatchAndStartsWithStartSkinOrLastSkin() throws Exception
	{
		StartAppAndWaitForPanel("Den");
		m_controller.pause().stop().destroy();
		PreferenceManager.getDefaultSharedPreferences(m_activity).edit().putString("last_skin", "Second").commit();
		// The count taken before the restart lets the wait below see a new entry from this start
		// rather than one from the first.
		long nInitialised = Count("Den -> 1017");
		StartApp("Den");
		WaitFor("the start panel again", () -> ShownPanel() != null && Count("Den -> 1017") > nInitialised);

		assertEquals("Main", ShownPanel().GetSkinName());	// STARTUP_TYPE 1 picks START_SKIN over last_skin
		assertTrue(ServerLogged("Den <- 2006 [1, \"Sample/bgMain.png\", 0"));

		// Any other STARTUP_TYPE starts with last_skin (the cached theme is edited; its checksum still matches)
		m_controller.pause().stop().destroy();
		// The cached theme lies under the app's files directory and is edited while the app is
		// stopped, so the next start reads the changed copy.
		Path theme = new File(m_activity.getFilesDir(), "config/themes/Sample.xml").toPath();
		// If the attribute text is not found, replace leaves the file unchanged; the test then
		// fails on the last_skin wait, not here.
		Files.write(theme, new String(Files.readAllBytes(theme)).replace("STARTUP_TYPE=\"1\"", "STARTUP_TYPE=\"0\"").getBytes());
		PreferenceManager.getDefaultSharedPreferences(m_activity).edit().putString("last_skin", "Second").commit();
		StartApp("Den");
		WaitFor("last_skin", () -> ShownPanel() != null && "Second".equals(ShownPanel().GetSkinName()));
	}

	@Test
	public void pingIsAcknowledgedAndClosingLogsOut() throws Exception
	{
		StartAppAndWaitForPanel("Den");
		// The pause lets acknowledgements from startup arrive first, so they cannot raise the
		// count after the baseline is taken.
		Thread.sleep(1000);	// the acknowledgements of the first values are in
		long nAcks = Count("Den -> 1016 [1]");
		m_server.sendPing();
		WaitFor("the acknowledgement", () -> Count("Den -> 1016 [1]") > nAcks);

		m_controller.pause().stop().destroy();
		// Cleared because this activity is already destroyed; the logout entry 1002 with no
		// elements is awaited after it.
		m_controller = null;
		WaitFor("the logout", () -> ServerLogged("Den -> 1002 []"));
	}

	@Test
	public void secondHelperUnderALoggedInNameIsRefused() throws Exception
	{
		// A widget's helper is logged in as Den, as Widget.onUpdate starts it (to a server without a theme)
		RemoteServer other = new RemoteServer(0, new File("target"), null);
		other.start();
		Context app = RuntimeEnvironment.getApplication();
		MainHelper widget = HelperFactory.gHelperFactory.CreateHelper(7, app);
		// Name and address are set before Initialize, which starts the helper with them.
		widget.m_szClientName = "Den";
		widget.m_szServerAddress = "127.0.0.1:" + other.getPort();
		widget.Initialize(app, 7);
		// The helper's connection thread must report Den as logged in before the app starts, so
		// the app's login meets a name already in use.
		WaitFor("the widget's login", () -> "Den".equals(widget.m_ipThread.GetLoggedInClientName()));

		// Refused, the app retries without end (each second on a device, at once here), so it is
		// started without idling and stopped as soon as it says so
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_ip", "127.0.0.1:" + m_server.getPort()).putString("client_name", "Den").commit();
		// Only create() runs, without resume or idling. The loop below runs main-looper tasks one
		// at a time, stopping at the status or after 20 seconds, because endless retries would
		// otherwise keep the looper busy.
		m_controller = Robolectric.buildActivity(MainActivity.class).create();
		m_activity = m_controller.get();
		long lEnd = System.currentTimeMillis() + 20000;
		while (!StatusShown("Duplicate Running Client Name Error.") && System.currentTimeMillis() < lEnd)
		{
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The connection is ended and pending status messages removed so the retries stop before
		// teardown.
		m_activity.m_Helper.m_ipThread.terminateConnection();
		m_activity.m_Helper.m_mHandler.removeMessages(MainHelper.MSG_DISPLAY_STATUS_MESSAGE);
		assertTrue(StatusShown("Duplicate Running Client Name Error."));
		// No login reached the main test server at all, so the refusal of the duplicate name came
		// from within the app.
		assertEquals(0, Count("-> 1001"));
		widget.CloseIPConnection();
		other.stop();
	}
}
