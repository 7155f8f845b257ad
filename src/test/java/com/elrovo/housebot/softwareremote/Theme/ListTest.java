package com.elrovo.housebot.softwareremote.Theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovo.housebot.softwareremote.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** The play list and the directory on Second, with their buttons. */
public class ListTest extends ControlTestBase
{
	@Test
	public void listShowsRowsAndItsButtonsChangeItOnTheServer() throws Exception
	{
		Skin panel = ShowPanel(StartAppAndWaitForPanel("Den"), "Second");
		SkinList list = Control(panel, SkinList.class);
		WaitRows(list, "Intro,3:10|>Theme,4:05|Outro,2:30");

		// A tap and a long press send the row's id
		TapRow(list, 0, false);
		WaitLogged("Den -> 1005 [1, 8, \"1\"]");
		TapRow(list, 2, true);
		WaitLogged("Den -> 1005 [1, 8, \"3\"]");

		// Up / Down / Delete send 1015 for the selected row; the server's new value is shown ("*S-" stays on Theme)
		Press(panel, "Up");
		WaitLogged("Den -> 1015 [1, 2, 1, 7]");
		WaitRows(list, "Intro,3:10|Outro,2:30|>Theme,4:05");
		TapRow(list, 0, false);
		Press(panel, "Down");
		WaitLogged("Den -> 1015 [2, 0, 1, 7]");
		WaitRows(list, "Outro,2:30|Intro,3:10|>Theme,4:05");
		Press(panel, "Delete");
		WaitLogged("Den -> 1015 [0, 2, 1, 7]");
		WaitRows(list, ">Outro,2:30|Intro,3:10");

		// One-column rows: the marked row is selected, shown and sent without its "*S-"
		m_server.setProperty(1, 7, "Jazz\n*S-Rock");
		WaitRows(list, "Jazz|>Rock");
		WaitLogged("Den -> 1005 [1, 8, \"Rock\"]");
		// The row views, recycled from the two-column rows, show no time
		WaitFor("the shown rows", () -> Shown(list).equals("Jazz,~|Rock,~"));
		// Two columns again, as wide as before: the time column shows again
		m_server.setProperty(1, 7, "1\tIntro\t3:10\n2\tTheme\t4:05");
		WaitFor("the times", () -> Shown(list).equals("Intro,3:10|Theme,4:05"));

		// A new font colour (property 1.11, BBGGRR) reaches every row
		m_server.setProperty(1, 11, "0000FF");
		WaitFor("red rows", () -> Shown(list).equals("Intro,3:10|Theme,4:05") && Colour(list, 0) == Color.RED && Colour(list, 1) == Color.RED);
	}

	/** The first two columns' texts of the list's row views, '~' after a hidden second column. */
	private String Shown(SkinList list)
	{
		ListView view = (ListView) list.GetControl();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++)
		{
			View row = view.getChildAt(i);
			TextView second = row.findViewById(R.id.SecondText);
			sb.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.FirstText)).getText()).append(",").append(second.getText()).append(second.getVisibility() == View.VISIBLE ? "" : "~");
		}
		return sb.toString();
	}

	private int Colour(SkinList list, int nRow)
	{
		return ((TextView) ((ListView) list.GetControl()).getChildAt(nRow).findViewById(R.id.FirstText)).getCurrentTextColor();
	}

	@Test
	public void directoryBrowsesAndChoosesFiles() throws Exception
	{
		Skin panel = ShowPanel(StartAppAndWaitForPanel("Den"), "Second");
		SkinDirectory dir = Control(panel, SkinDirectory.class);
		WaitRows(dir, "Live|Intro.mp3|Outro.mp3");

		// A long press opens a folder, chooses a file, and ".." goes back up
		TapRow(dir, 0, true);
		WaitRows(dir, "..|Encore.mp3");
		TapRow(dir, 1, true);
		WaitLogged("Den -> 1005 [1, 9, \"Music\\\\Live\\\\Encore.mp3\"]");
		TapRow(dir, 0, true);
		WaitRows(dir, "Live|Intro.mp3|Outro.mp3");

		// A tap selects; SEL chooses the selection, Add puts it into the list at its selected row
		TapRow(dir, 2, false);
		Press(panel, "Select");
		WaitLogged("Den -> 1005 [1, 9, \"Music\\\\Outro.mp3\"]");
		Press(panel, "Add");
		WaitLogged("Den -> 1014 [1, \"Music\\\\Outro.mp3\", 1, 7]");
		WaitRows(Control(panel, SkinList.class), "Intro,3:10|Music\\Outro.mp3|>Theme,4:05|Outro,2:30");

		// A listing that arrives once the theme is cleaned up, as when the app closes, is dropped
		TapRow(dir, 0, true);
		Thread.sleep(1000);
		assertEquals(4, m_server.getLog().stream().filter(s -> s.contains("Den <- 2009")).count());
		m_activity.m_Helper.CleanupTheme();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void directoryWithoutExtensionsKeepsFolderNamesAndSendsFullFileNames() throws Exception
	{
		File dir = StartServerWithSample("INITIAL_DIRECTORY=\"Music\"", "INITIAL_DIRECTORY=\"Music\" NO_EXT=\"1\"");
		new File(dir, "files/Music/Vol.2").mkdirs();
		new File(dir, "files/Music/Vol.2/Song.mp3").createNewFile();
		Skin panel = ShowPanel(StartAppAndWaitForPanel("Den"), "Second");
		SkinDirectory dirControl = Control(panel, SkinDirectory.class);

		// The names shown (first columns): the folder keeps its dot, the file loses its extension
		WaitFor("the folder", () -> Rows(dirControl).replaceAll(",[^|]*", "").equals("Vol.2"));
		TapRow(dirControl, 0, true);
		WaitFor("its file", () -> Rows(dirControl).replaceAll(",[^|]*", "").equals("..|Song"));
		TapRow(dirControl, 1, true);
		WaitLogged("Den -> 1005 [1, 9, \"Music\\\\Vol.2\\\\Song.mp3\"]");
		Press(panel, "Add");
		WaitLogged("Den -> 1014 [1, \"Music\\\\Vol.2\\\\Song.mp3\", 1, 7]");
	}

	@Test
	public void listDirectoryAndWebButtonsWorkWithImagesLoadedOnDemand() throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("load_on_demand", true).commit();
		Skin panel = ShowPanel(StartAppAndWaitForPanel("Den"), "Second");
		WaitRows(Control(panel, SkinDirectory.class), "Live|Intro.mp3|Outro.mp3");

		TapRow(Control(panel, SkinDirectory.class), 1, false);
		Press(panel, "Add");
		WaitLogged("Den -> 1014 [1, \"Music\\\\Intro.mp3\", 1, 7]");
		Press(panel, "Delete");
		WaitLogged("Den -> 1015 [0, ");
		Press(panel, "Reload");
		assertEquals(1, ((ShadowWebView) Shadow.extract(Control(panel, SkinHTMLView.class).m_ctrl)).getReloadInvocations());
	}
}
