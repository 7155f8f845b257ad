package com.elrovo.housebot.softwareremote.Theme;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** HTML views load their URLs (Robolectric's WebView loads nothing) and the HVM buttons act on them. */
@Config(shadows = HtmlViewTest.ShadowCountingWebView.class)
public class HtmlViewTest extends ControlTestBase
{
	/** Robolectric's WebView shadow, also counting the calls it does not record. */
	@Implements(WebView.class)
	public static class ShadowCountingWebView extends ShadowWebView
	{
		String m_szCalls = "";

		@Implementation
		protected void stopLoading()
		{
			m_szCalls += "stop ";
		}

		@Implementation
		protected boolean zoomIn()
		{
			m_szCalls += "in ";
			return true;
		}

		@Implementation
		protected boolean zoomOut()
		{
			m_szCalls += "out ";
			return true;
		}
	}

	@Test
	public void htmlViewsLoadTheirUrlsAndObeyTheirButtons() throws Exception
	{
		Skin panel = StartAppAndWaitForPanel("Den");
		assertEquals("http://127.0.0.1:8080/index.html", Web(panel).getLastLoadedUrl());

		// Second's view takes its URL from property 1.10 and follows it
		panel = ShowPanel(panel, "Second");
		ShadowCountingWebView web = Web(panel);
		WaitFor("the property's URL", () -> "http://127.0.0.1:8080/index.html".equals(web.getLastLoadedUrl()));
		m_server.setProperty(1, 10, "http://127.0.0.1:8080/two.html");
		WaitFor("the new URL", () -> "http://127.0.0.1:8080/two.html".equals(web.getLastLoadedUrl()));
		// The shadow keeps no history of its own: give it the two pages, as loading them would
		web.pushEntryToHistory("http://127.0.0.1:8080/index.html");
		web.pushEntryToHistory("http://127.0.0.1:8080/two.html");

		for (String szButton : new String[] { "Back", "Fwd", "Reload", "Stop", "Zoom+", "Zoom-" })
		{
			Press(panel, szButton);
		}
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(1, web.getGoForwardInvocations());
		assertEquals(1, web.getReloadInvocations());
		assertEquals("stop in out ", web.m_szCalls);
	}

	private ShadowCountingWebView Web(Skin panel)
	{
		return Shadow.extract(Control(panel, SkinHTMLView.class).m_ctrl);
	}
}
