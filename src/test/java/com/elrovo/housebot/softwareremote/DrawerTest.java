/*
 * Checks MainActivity's status drawer after a theme loads: a status line, the version text, the
 * targets of its two links, that clicking the first status starts Preferences, and that the drawer
 * opens by a swipe and by the menu key and closes again. The drawer's slide animation is driven by
 * hand in WaitForDrawer, since these tests don't draw.
 */
package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;

import java.time.Duration;

/** The status drawer. */
public class DrawerTest extends ServerTestBase
{
	private String Link(int nID)
	{
		// Returns the URL of the first URLSpan in the first 100 characters; it throws if the text
		// is not Spanned or has no such span.
		return ((Spanned) ((TextView) m_activity.findViewById(nID)).getText()).getSpans(0, 100, URLSpan.class)[0].getURL();
	}

	/** Lets the drawer's animation run until it is open (or closed), as drawing would. */
	private void WaitForDrawer(boolean bOpen) throws InterruptedException
	{
		DrawerLayout drawer = m_activity.findViewById(R.id.drawer_layout);
		View left = m_activity.findViewById(R.id.LeftDrawer);
		WaitFor("the drawer " + bOpen, () ->
		{
			// Idling 20 ms lets due frames run, and computeScroll advances the drawer's settle
			// step that drawing would otherwise call.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
			// Closed is tested with isDrawerVisible, since a drawer still sliding out is no longer
			// open but is still visible.
			return bOpen ? drawer.isDrawerOpen(left) : !drawer.isDrawerVisible(left);
		});
	}

	@Test
	public void drawerShowsStatusesVersionLinksAndOpensBySwipeAndMenuKey() throws Exception
	{
		StartAppAndWaitForPanel("Den");
		assertTrue(StatusShown("Initializing Theme"));
		assertEquals("Version: 1.47", ((TextView) m_activity.findViewById(R.id.textViewVersion)).getText().toString());
		assertEquals("https://www.remote-app.example/android_remote_info.html", Link(R.id.textMoreInfo));
		assertEquals("https://www.remote-app.example/sw-remote-privacy-policy.html", Link(R.id.textPrivacyPolicy));
		// Position 0 is the first status line; clicking it must start Preferences, checked just
		// below.
		m_activity.m_listviewStatus.performItemClick(null, 0, 0);
		assertEquals(Preferences.class.getName(), shadowOf(m_activity).getNextStartedActivity().getComponent().getClassName());

		View drawer = m_activity.findViewById(R.id.drawer_layout);
		// The drawer must be at rest and closed before the swipe, or the swipe could meet a drawer
		// still moving.
		WaitForDrawer(false);
		// A swipe of 160 pixels to the right in three events 20 ms apart, with y drifting only 4
		// pixels.
		PanelTest.Touch(drawer, MotionEvent.ACTION_DOWN, 300, 380);
		PanelTest.Touch(drawer, MotionEvent.ACTION_MOVE, 380, 382);
		PanelTest.Touch(drawer, MotionEvent.ACTION_UP, 460, 384);
		WaitForDrawer(true);
		((DrawerLayout) drawer).closeDrawers();
		WaitForDrawer(false);

		// Both the down and the up of the menu key are sent; the drawer must open after the pair.
		m_activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		m_activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		WaitForDrawer(true);
	}
}
