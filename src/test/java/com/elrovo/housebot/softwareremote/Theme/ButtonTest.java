package com.elrovo.housebot.softwareremote.Theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** J14: SPC, TC, MC and MSPC buttons, repeat, long press and key click against the server. */
public class ButtonTest extends ControlTestBase
{
	@Test
	public void buttonsSendTheirRequestsAndFollowTheServer() throws Exception
	{
		List<ShadowMediaPlayer> listPlayers = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> listPlayers.add(shadow));
		// Robolectric's player only plays sources it is told about
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication().getFilesDir() + "/config/themes/Sample/click.wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Skin panel = StartAppAndWaitForPanel("Den");

		// SPC: a long press runs the TC's task (LNG_PRESS) instead of its own; a tap sets the property
		Tap(Control(panel, SkinButtonSingleProp.class).GetControl(), 700);
		WaitLogged("Den -> 1006 [1]");
		assertFalse(ServerLogged("Den -> 1005 [1, 1, \"On\"]"));
		Tap(Control(panel, SkinButtonSingleProp.class).GetControl(), 50);
		WaitLogged("Den -> 1005 [1, 1, \"On\"]");
		assertEquals(ShadowMediaPlayer.State.STARTED, listPlayers.get(0).getState());

		// TC held 1 s: first repeat after 600 ms, the next after 300 ms, nothing on release
		Tap(Control(panel, SkinButtonExecuteTask.class).GetControl(), 1000);
		WaitFor("3 tasks", () -> Count("Den -> 1006 [1]") == 3);

		// MC: 1010 toggles the mode, the image follows the server's 2007
		ImageButton viewMode = (ImageButton) Control(panel, SkinButtonModeChange.class).GetControl();
		Object bmpInactive = ((BitmapDrawable) viewMode.getDrawable()).getBitmap();
		Tap(viewMode, 50);
		WaitLogged("Den <- 2007 [1, 1]");
		WaitFor("the active image", () -> ((BitmapDrawable) viewMode.getDrawable()).getBitmap() != bmpInactive);

		// MSPC shows "On" (set by the SPC above) and sends that state's CH_VALUE
		SkinButtonMultiStateProp mspc = Control(panel, SkinButtonMultiStateProp.class);
		WaitFor("MSPC on", () -> "On".equals(mspc.m_commonProperties.m_szText));
		Tap(mspc.GetControl(), 50);
		WaitLogged("Den -> 1005 [1, 1, \"Off\"]");
		WaitFor("MSPC off", () -> "Off".equals(mspc.m_commonProperties.m_szText));
	}

	private long Count(String szText)
	{
		return m_server.getLog().stream().filter(s -> s.contains(szText)).count();
	}
}
