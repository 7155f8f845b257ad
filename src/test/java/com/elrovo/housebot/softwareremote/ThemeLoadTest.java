/*
 * Runs the app against the local test server and checks how a theme loads: the panel shown after
 * login, the files and fonts the client asks for, which controls get built, a theme with no
 * dependency or font entries, and a refused login that is not retried.
 */
package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrovo.housebot.softwareremote.Theme.Skin;
import com.elrovo.housebot.softwareremote.Theme.SkinButtonSingleProp;
import com.elrovo.housebot.softwareremote.Theme.SkinGauge;
import com.elrovo.housebot.softwareremote.Theme.SkinList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


public class ThemeLoadTest extends ServerTestBase
{
	@Test
	public void logsInDownloadsTheThemeAndShowsTheStartPanel() throws Exception
	{
		Skin panel = StartAppAndWaitForPanel("Den");

		assertEquals("Main", panel.GetSkinName());
		assertTrue(StatusShown("Login accepted.  Default Theme [Sample.xml]"));
		// The server logs each inbound message as "name -> id [elements]". These show the client
		// named Den asking for the background picture with a 1009 file request and for a font with
		// a 1022 request.
		assertTrue(ServerLogged("Den -> 1009 [\"Sample/bgMain.png\""));
		assertTrue(ServerLogged("Den -> 1022 [\"SampleMono\""));
		// Controls are built from the XML, and only those of this panel
		assertNotNull(Control(panel, SkinButtonSingleProp.class));
		assertNotNull(Control(panel, SkinGauge.class));
		assertEquals(null, Control(panel, SkinList.class));
	}

	@Test
	public void themeWithoutDependenciesOrFontsStillInitialises() throws Exception
	{
		// The theme holds a single PRI skin with a single label and nothing else. Initialisation
		// must therefore finish without any dependency or font entries.
		StartServerWithTheme("<Theme STARTUP_TYPE=\"0\">\n<Skins>\n<Skin NAME=\"Plain\" TYPE=\"PRI\">\n"
			+ "<LabelControls>\n<L X=\"10\" Y=\"10\" CX=\"200\" CY=\"30\" TEXT=\"Plain\" FNT_CLR=\"FFFFFF\"/>\n</LabelControls>\n</Skin>\n</Skins>\n</Theme>\n");

		assertEquals("Plain", StartAppAndWaitForPanel("Den").GetSkinName());
	}

	@Test
	public void refusedLoginShowsItsMessageAndStopsRetrying() throws Exception
	{
		StartServer("secret");
		StartApp("Den");
		WaitFor("the refusal", () -> "Login Failed! Check the server error log for more information.".equals(ShadowToast.getTextOfLatestToast()));

		// The sleep gives the app time to log in again. A log with exactly one 1001 login message
		// shows that it stopped after the refusal.
		Thread.sleep(3000);
		assertEquals(1, m_server.getLog().stream().filter(s -> s.contains("-> 1001")).count());
	}
}
