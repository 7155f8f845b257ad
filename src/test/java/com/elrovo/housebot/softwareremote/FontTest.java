package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.TextView;

import com.elrovo.housebot.softwareremote.Theme.Skin;
import com.elrovo.housebot.softwareremote.Theme.SkinLabel;

import org.junit.Test;

import java.io.File;

/** A theme font missing on the device is fetched, saved and used. */
public class FontTest extends ServerTestBase
{
	@Test
	public void missingFontIsFetchedSavedAndUsed() throws Exception
	{
		Skin panel = StartAppAndWaitForPanel("Den");
		assertTrue(ServerLogged("Den -> 1022 [\"SampleMono\", 1]"));
		File font = new File(m_activity.getFilesDir(), "config/themes/fonts/SampleMono-Bold.ttf");
		assertEquals(new File("stubs/server/data/fonts/SampleMono-Bold.ttf").length(), font.length());

		Typeface typeface = ((TextView) Control(panel, SkinLabel.class).GetControl()).getTypeface();
		assertEquals(font.getName(), shadowOf(typeface).getFontDescription().getFamilyName());	// the bold title label

		// Each theme load scans the saved fonts; the scan closes the files it reads
		int nOpenFiles = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
		{
			FontManager.enumerateFonts(new String[] {font.getParent()});
		}
		assertTrue(new File("/proc/self/fd").list().length < nOpenFiles + 20);
	}
}
