package com.elrovo.housebot.softwareremote.Theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** SPC, TC, MC and MSPC buttons, repeat, long press and key click against the server. */
public class ButtonTest extends ControlTestBase
{
	@Test
	public void buttonsSendTheirRequestsAndFollowTheServer() throws Exception
	{
		List<ShadowMediaPlayer> listPlayers = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> listPlayers.add(shadow));
		// Robolectric's player only plays sources it is told about
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication().getFilesDir() + "/config/themes/Sample/click.wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		try (Socket socket = new Socket("127.0.0.1", m_server.getPort()))
		{
			// Another client turns mode 1 on: 1010 [int 1, int 1]
			socket.getOutputStream().write(ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(1010).putInt(20).putShort((short) 1).putInt(1).putShort((short) 1).putInt(1).array());
			WaitLogged("-> 1010 [1, 1]");
		}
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

		// MC: mode 1 was turned on by another client, so the 2008 answer shows the active image; a tap
		// turns it off (1010) and the image follows the server's 2007
		ImageButton viewMode = (ImageButton) Control(panel, SkinButtonModeChange.class).GetControl();
		WaitFor("the active image", () -> Pixel(viewMode) == Pixel("bMC1"));
		Tap(viewMode, 50);
		WaitLogged("Den <- 2007 [1, 0]");
		WaitFor("the inactive image", () -> Pixel(viewMode) == Pixel("bMC0"));

		// MSPC shows "On" (set by the SPC above) and sends that state's CH_VALUE
		SkinButtonMultiStateProp mspc = Control(panel, SkinButtonMultiStateProp.class);
		WaitFor("MSPC on", () -> "On".equals(mspc.m_commonProperties.m_szText));
		Tap(mspc.GetControl(), 50);
		WaitLogged("Den -> 1005 [1, 1, \"Off\"]");
		WaitFor("MSPC off", () -> "Off".equals(mspc.m_commonProperties.m_szText));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonsKeepTheirStatesAcrossPanelsWithImagesLoadedOnDemand() throws Exception
	{
		// The MC's active image is missing (native graphics: the legacy decoder invents a bitmap)
		StartServerWithSample("AI_FILE=\"Sample/bMC1.png\"", "AI_FILE=\"Sample/none.png\"");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("load_on_demand", true).commit();
		m_server.setProperty(1, 1, "On");
		Skin panel = StartAppAndWaitForPanel("Den");
		SkinButtonMultiStateProp mspc = Control(panel, SkinButtonMultiStateProp.class);
		WaitFor("MSPC on", () -> "On".equals(mspc.m_commonProperties.m_szText));

		// Leaving the panel releases the images; back on it (a click on Back), the MSPC shows its
		// state "On" again at once, before the server's answer, not the state of its CH_VALUE "Off"
		Control(ShowPanel(panel, "Second"), SkinButtonGeneric.class).GetControl().performClick();
		assertEquals("On", mspc.m_commonProperties.m_szText);
	}

	private int Pixel(ImageButton view)
	{
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(50, 20);
	}

	private int Pixel(String szImage)
	{
		return BitmapFactory.decodeFile("stubs/server/data/themes/Sample/" + szImage + ".png").getPixel(50, 20);
	}

	private long Count(String szText)
	{
		return m_server.getLog().stream().filter(s -> s.contains(szText)).count();
	}
}
