/*
 * Robolectric tests for the app's side screens: the blank screen, the shortcut builder, the
 * remote-name prompt and the crash screen. Robolectric only records activities started for a
 * result, so each test builds the recorded intent's activity itself and, in Confirm, passes its
 * result back to MainActivity by hand. Server, controller and activity come from ServerTestBase,
 * which tears them down after each test.
 */
package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScreensTest extends ServerTestBase
{
	/** The activity manager's part of finishActivity, which Robolectric leaves out: notes the request code. */
	@Implements(Activity.class)
	public static class ShadowSubActivities extends ShadowActivity
	{
		/**
		 * Static, so the test's lambda can read what any shadow instance recorded; -1 means no
		 * finishActivity call yet.
		 */
		static int s_nFinishedRequest = -1;

		@Implementation
		protected void finishActivity(int nRequestCode)
		{
			s_nFinishedRequest = nRequestCode;
		}
	}

	@Test
	@Config(shadows = ShadowSubActivities.class)
	public void sleepRequestOpensTheBlankScreenWhichTheUnblankRequestOrATouchCloses() throws Exception
	{
		StartAppAndWaitForPanel("Den");
		// The app must answer control 5 by starting BlankScreen for a result, which the next lines
		// wait for and check.
		m_server.sendControl(5, "", "");
		WaitFor("the blank screen", () -> shadowOf(m_activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(BlankScreen.class.getName(), request.intent.getComponent().getClassName());
		// Built from the recorded intent, since the started activity is not run by Robolectric.
		BlankScreen blank = Robolectric.buildActivity(BlankScreen.class, request.intent).setup().get();

		m_server.sendControl(7, "", "");
		// Control 7 must make MainActivity call finishActivity with the same request code the
		// blank screen was started under.
		WaitFor("the unblank", () -> ShadowSubActivities.s_nFinishedRequest == request.requestCode);

		assertFalse(blank.isFinishing());
		// A single ACTION_DOWN at (10, 10) is enough to finish the blank screen.
		blank.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(blank.isFinishing());
	}

	@Test
	public void shortcutChecksItsFieldsAndItsLaunchConnectsWithItsOwnSettings() throws Exception
	{
		ShortcutActivity shortcut = Robolectric.buildActivity(ShortcutActivity.class).setup().get();
		((EditText) shortcut.findViewById(R.id.editTextSCName)).setText("Den remote");
		((EditText) shortcut.findViewById(R.id.editTextClientName)).setText(" Den\n");
		// The server address is still empty here, so Create must show "Missing Fields" and keep
		// the screen open.
		shortcut.findViewById(R.id.buttonCreate).performClick();
		assertEquals("Missing Fields", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(shortcut.isFinishing());

		((EditText) shortcut.findViewById(R.id.editTextServerAddress)).setText("127.0.0.1:" + m_server.getPort());
		shortcut.findViewById(R.id.buttonCreate).performClick();
		Intent result = shadowOf(shortcut).getResultIntent();
		assertEquals("Den remote", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The icon is compared by resource name, as ShortcutIconResource carries it.
		assertEquals(shortcut.getResources().getResourceName(R.drawable.ic_launcher), ((Intent.ShortcutIconResource) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName);
		Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The name was typed as " Den\n", so the shortcut stores it trimmed.
		assertEquals("Den", launch.getStringExtra("com.elrovo.housebot.softwareremote.shortcut.client_name"));

		// The saved settings name another server and remote
		PreferenceManager.getDefaultSharedPreferences(shortcut).edit().putString("server_ip", "127.0.0.1:1").putString("client_name", "Saved").commit();
		// The saved settings point at port 1 as "Saved", so a login as "Den" on m_server proves
		// the shortcut's extras win; m_controller is set so teardown destroys this activity.
		m_controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		m_activity = m_controller.get();
		WaitFor("the login", () -> m_server.getClientNames().contains("Den"));
	}

	/** Starts the app with no remote name saved and opens the prompt it asks for. */
	ClientNamePrompt StartAppAndPrompt()
	{
		StartApp("");
		// Peek leaves the request recorded, so Confirm can later take it with
		// getNextStartedActivityForResult.
		return Robolectric.buildActivity(ClientNamePrompt.class, shadowOf(m_activity).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Presses OK and hands the prompt's result back to the app. */
	void Confirm(ClientNamePrompt prompt)
	{
		prompt.findViewById(R.id.buttonOK).performClick();
		assertTrue(prompt.isFinishing());
		// Delivers the prompt's result code, with no data, to MainActivity as the system would
		// after the prompt finishes.
		shadowOf(m_activity).receiveResult(shadowOf(m_activity).getNextStartedActivityForResult().intent, shadowOf(prompt).getResultCode(), null);
	}

	@Test
	public void clientNamePromptAsksForANameThenOffersTheSavedOnes() throws Exception
	{
		ClientNamePrompt prompt = StartAppAndPrompt();
		// With no saved names, the list of earlier names stays hidden.
		assertEquals(View.GONE, prompt.findViewById(R.id.spinnerList).getVisibility());
		prompt.findViewById(R.id.buttonOK).performClick();
		assertEquals("Missing Remote Name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		((EditText) prompt.findViewById(R.id.editClientName)).setText(" Den ");
		Confirm(prompt);
		WaitFor("the login", () -> m_server.getClientNames().contains("Den"));

		// The next launch offers the saved name; OK with nothing typed takes it
		m_controller.pause().stop().destroy();
		// Waiting for the logout makes the later "Den" check prove a new login and not the old
		// one.
		WaitFor("the logout", () -> m_server.getClientNames().isEmpty());
		prompt = StartAppAndPrompt();
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.spinnerList).getVisibility());
		// Nothing is typed, so OK must take the saved name the list now shows.
		Confirm(prompt);
		WaitFor("the second login", () -> m_server.getClientNames().contains("Den"));
	}

	@Test
	public void crashScreenShowsTheTraceAndSendsItByEmail()
	{
		CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, new Intent().putExtra("stacktrace", "java.lang.Error: boom")).setup().get();
		assertEquals("java.lang.Error: boom", ((TextView) crash.findViewById(R.id.txtCrash)).getText().toString());

		crash.findViewById(R.id.btnSend).performClick();
		// Send must start a chooser wrapping a mailto intent whose body is the trace.
		Intent chooser = shadowOf(crash).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("java.lang.Error: boom", mail.getStringExtra(Intent.EXTRA_TEXT));
	}
}
