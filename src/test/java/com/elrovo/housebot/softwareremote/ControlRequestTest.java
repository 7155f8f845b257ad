/*
 * Has the test server send control request 2012 with each option to a running app and waits for
 * that option's effect. The effects are a popup opened with a context and closed again,
 * MainActivity brought to front, BlankScreen started and the screen woken, a wait dialog shown and
 * hidden, and a toast for option 6, which is unsupported. The first argument of sendControl is the
 * option, the second a panel name and the third a context.
 */
package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.elrovo.housebot.softwareremote.Theme.Skin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The server's control requests 2012. */
public class ControlRequestTest extends ServerTestBase
{
	@Test
	public void controlRequestsOpenAndCloseWakeSleepAndWait() throws Exception
	{
		Skin main = StartAppAndWaitForPanel("Den");
		m_server.sendControl(0, "Popup", "Kitchen");
		// Both the popup's name and its context come from the request's two strings.
		WaitFor("the popup", () -> "Popup".equals(ShownPanel().GetSkinName()) && "Kitchen".equals(ShownPanel().GetCurrentContext()));
		m_server.sendControl(1, "Popup", "");
		// Closing returns to the very Skin instance shown before, not a new one.
		WaitFor("the popup to close", () -> ShownPanel() == main);

		m_server.sendControl(4, "", "");
		// peek leaves the intent queued and get then removes it, so the later peek for sleep sees
		// only the next started activity.
		WaitFor("bring to front", () -> shadowOf(m_activity).peekNextStartedActivity() != null);
		Intent front = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
		// Flags are compared for equality, so the intent must carry no flag other than this one.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags());

		m_server.sendControl(5, "", "");
		WaitFor("sleep", () -> shadowOf(m_activity).peekNextStartedActivity() != null);
		assertEquals(BlankScreen.class.getName(), shadowOf(m_activity).getNextStartedActivity().getComponent().getClassName());
		m_server.sendControl(7, "", "");
		// The wake is observed as the latest wake lock no longer being null.
		WaitFor("unblank", () -> ShadowPowerManager.getLatestWakeLock() != null);

		m_server.sendControl(8, "", "");
		WaitFor("the wait dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		m_server.sendControl(9, "", "");
		// The same dialog object must now be hidden; closing does not replace it with a new one.
		WaitFor("the wait dialog to go", () -> !ShadowDialog.getLatestDialog().isShowing());

		m_server.sendControl(6, "", "");
		WaitFor("the toast", () -> "Unsupported client control option received (6)".equals(ShadowToast.getTextOfLatestToast()));
	}
}
