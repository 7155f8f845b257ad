/*
 * Builds the Preferences screen under Robolectric, checks that each of nine keys has a preference
 * on it, and checks that setting the scaling list stores its value in the default shared
 * preferences straight away.
 */
package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.ListPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
	@Test
	public void settingsScreenShowsTheKeysAndStoresAChange()
	{
		Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
		for (String szKey : new String[] {"server_ip", "client_name", "password_prompt", "hide_status_bar",
			"rotation_lock", "movement", "scaling", "popup_scaling", "load_on_demand"})
		{
			// The key is the assertion message, so a failure names the missing preference.
			assertNotNull(szKey, activity.findPreference(szKey));
		}

		ListPreference scaling = (ListPreference) activity.findPreference("scaling");
		// setValue stores the value as the string "3" with no click, as the next line reads back.
		scaling.setValue("3");
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity).getString("scaling", null));
	}
}
