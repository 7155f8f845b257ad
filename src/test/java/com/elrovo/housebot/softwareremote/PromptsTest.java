package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** WiFi prompt and rating prompt. */
public class PromptsTest extends ServerTestBase
{
	/** Starts the app again, and returns the WiFi prompt it shows, or null. */
	private AlertDialog Launch()
	{
		// Only one MainActivity should run, so the previous one from StartApp or an earlier Launch
		// is destroyed first.
		if (m_controller != null)
		{
			m_controller.pause().stop().destroy();
		}
		// Without this reset, getLatestAlertDialog could return a dialog from an earlier launch,
		// and a launch showing none would not yield null.
		ShadowAlertDialog.reset();
		StartApp("Den");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void Click(AlertDialog dialog, int nButton)
	{
		dialog.getButton(nButton).performClick();
		// The click's effects are posted to the main looper, so it is idled before the caller
		// asserts on them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiPromptYesEnablesWifiAndStopAskingEndsThePrompts() throws Exception
	{
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		AlertDialog prompt = Launch();
		assertEquals("WiFi Not Enabled", shadowOf(prompt).getTitle().toString());
		Click(prompt, AlertDialog.BUTTON_POSITIVE);
		assertTrue(wifi.isWifiEnabled());

		wifi.setWifiEnabled(false);
		// The Launch result after the negative button is clicked again, so the prompt must still
		// appear; the neutral button must then store "Yes" under disable-wifi-prompt, and the
		// fourth Launch finds no dialog.
		Click(Launch(), AlertDialog.BUTTON_NEGATIVE);
		Click(Launch(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Yes", PreferenceManager.getDefaultSharedPreferences(m_activity).getString("disable-wifi-prompt", null));
		assertEquals(null, Launch());
	}

	@Test
	public void ratingPromptComesAtTheSeventhLaunchAfterFourDays() throws Exception
	{
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater4", 0);
		rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 5L * 24 * 3600 * 1000).commit();
		StartApp("Den");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Rate HouseBot Remote", shadowOf(dialog).getTitle().toString());
		// The rating dialog's content holds one LinearLayout whose fourth child (index 3) is the
		// "No, thanks" button.
		LinearLayout layout = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("No, thanks", ((Button) layout.getChildAt(3)).getText().toString());
		layout.getChildAt(3).performClick();
		assertTrue(rater.getBoolean("dontshowagain2", false));
		assertEquals(7, rater.getLong("launch_count", 0));
	}
}
