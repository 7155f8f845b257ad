/*
 * On a first launch with no stored settings, MainActivity starts InitialSetupActivity for a
 * result. The test fills that screen with padded text, checks that trimmed values are stored,
 * hands the result back and waits for the connection thread to report that nothing answers at the
 * address. It uses Robolectric alone, without the test server.
 */
package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Kept in a field so tearDown can stop the activity even when an assertion fails first.
	 */
	private ActivityController<MainActivity> m_controller;

	@After
	public void tearDown()
	{
		if (m_controller != null)
		{
			// The activity is paused, stopped and destroyed so its connection thread does not
			// outlive the test.
			m_controller.pause().stop().destroy();
		}
	}

	@Test
	public void firstLaunchAsksForTheAddressThenInitialisesWithTheTrimmedSettings() throws Exception
	{
		m_controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = m_controller.get();
		// setup() already ran onCreate and onResume, so the setup request has been recorded by the
		// shadow.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(InitialSetupActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(MainActivity.ACTIVITY_INITIAL_SETUP, request.requestCode);

		int nPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			// The port number is read before the socket closes.
			nPort = socket.getLocalPort();	// closed again, so nothing answers there
		}
		// Built with the request's own intent, as the system would launch it for MainActivity.
		InitialSetupActivity setup = Robolectric.buildActivity(InitialSetupActivity.class, request.intent).setup().get();
		((EditText) setup.findViewById(R.id.editTextServerAddress)).setText(" 127.0.0.1:" + nPort + "\n");
		((EditText) setup.findViewById(R.id.editTextClientName)).setText("  Kitchen ");
		// OK must trim both fields: the leading space and trailing newline of the address, and the
		// spaces around the name.
		setup.findViewById(R.id.buttonOK).performClick();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("127.0.0.1:" + nPort, prefs.getString("server_ip", null));
		assertEquals("Kitchen", prefs.getString("client_name", null));
		assertTrue(setup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

		// The result is handed back by hand, since the two activities here are not linked by a
		// running task.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertNotNull(activity.findViewById(R.id.listViewStatus));
		// The connection thread runs and reports that nothing answers at that address
		assertNotNull(activity.m_Helper.m_ipThread);
		// Polls for up to 10 seconds in 50 ms steps, idling the main looper each time so statuses
		// posted from the connection thread reach the adapter; getPosition gives -1 while the line
		// is absent.
		long lEnd = System.currentTimeMillis() + 10000;
		while (activity.m_adapterStatus.getPosition("Failed to connect to HouseBot. Click for Settings.") < 0 && System.currentTimeMillis() < lEnd)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.m_adapterStatus.getPosition("Failed to connect to HouseBot. Click for Settings.") >= 0);
	}
}
