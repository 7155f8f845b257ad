package com.elrovo.housebot.softwareremote;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It edits the preference keys the rest of the app reads, and applies a change
 * of scaling or movement to the panels already shown.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}// End of onCreate()

	@Override
	protected void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}// End of onResume()

	@Override
	protected void onPause()
	{
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}// End of onPause()

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String szKey)
	{
		if (MainActivity.gMainActivity == null)
		{
			return;
		}

		if ("scaling".equals(szKey) || "popup_scaling".equals(szKey))
		{
			MainActivity.gMainActivity.RescaleAllSkins(false);
		}
		else if ("movement".equals(szKey))
		{
			MainActivity.gMainActivity.AdjustPanelsForMovementSetting();
		}
	}// End of onSharedPreferenceChanged()
}
