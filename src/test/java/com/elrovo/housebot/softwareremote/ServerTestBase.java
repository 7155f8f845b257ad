package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.elrovo.housebot.softwareremote.Theme.Skin;
import com.elrovo.housebot.softwareremote.Theme.SkinControlBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.RemoteServer;

/**
 * Starts the server stand-in on a free loopback port for each test, and runs the app against it
 * as the Android host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase
{
	protected RemoteServer m_server;
	protected ActivityController<MainActivity> m_controller;
	protected MainActivity m_activity;

	@Before
	public void startServer() throws Exception
	{
		// The app keeps its helpers in statics, which outlive one test
		HelperFactory.gHelperFactory = new HelperFactory();
		MainActivity.gMainActivity = null;
		MainHelper.gMainHelper = null;
		StartServer(null);
	}

	/** Starts the stand-in on a free port; a password makes it refuse any other. */
	protected void StartServer(String szPassword)
	{
		StartServer(new File("stubs/server/data"), szPassword);
	}

	/** Starts the stand-in on a free port, serving the given data folder. */
	protected void StartServer(File dataDir, String szPassword)
	{
		if (m_server != null)
		{
			m_server.stop();
		}
		m_server = new RemoteServer(0, dataDir, szPassword);
		m_server.start();
	}

	/** Starts the stand-in serving the given theme XML, with the sample's images, properties and fonts; returns the data folder (its files/ is empty). */
	protected File StartServerWithTheme(String szTheme) throws IOException
	{
		File dir = Files.createTempDirectory("theme").toFile();
		new File(dir, "themes").mkdirs();
		for (String szPath : new String[] {"themes/Sample", "themes/properties.txt", "fonts"})
		{
			Files.createSymbolicLink(new File(dir, szPath).toPath(), new File("stubs/server/data", szPath).getAbsoluteFile().toPath());
		}
		Files.write(new File(dir, "themes/Sample.xml").toPath(), szTheme.getBytes("ISO-8859-1"));
		StartServer(dir, null);
		return dir;
	}

	@After
	public void stopServer()
	{
		if (m_controller != null)
		{
			m_controller.pause().stop().destroy();
		}
		m_server.stop();
	}

	/** Stores the server address and client name as the setup screen does, then starts the app. */
	protected MainActivity StartApp(String szClientName)
	{
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
			.putString("server_ip", "127.0.0.1:" + m_server.getPort())
			.putString("client_name", szClientName).commit();
		m_controller = Robolectric.buildActivity(MainActivity.class).setup();
		m_activity = m_controller.get();
		return m_activity;
	}

	/** Runs the main looper until the condition holds, or fails after 20 s. */
	protected void WaitFor(String szWhat, BooleanSupplier condition) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > lEnd)
			{
				fail("Timed out waiting for " + szWhat + "; status: " + Statuses() + "; server: " + m_server.getLog());
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected boolean StatusShown(String szMessage)
	{
		return m_activity.m_adapterStatus != null && m_activity.m_adapterStatus.getPosition(szMessage) >= 0;
	}

	protected String Statuses()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; m_activity != null && m_activity.m_adapterStatus != null && i < m_activity.m_adapterStatus.getCount(); i++)
		{
			sb.append(m_activity.m_adapterStatus.getItem(i)).append(" | ");
		}
		return sb.toString();
	}

	/** The panel the drawer layout shows on top, or null before the theme is up. */
	protected Skin ShownPanel()
	{
		ViewGroup drawer = m_activity.findViewById(R.id.drawer_layout);
		Skin panel = null;
		for (int i = 0; drawer != null && i < drawer.getChildCount(); i++)
		{
			panel = drawer.getChildAt(i) instanceof Skin ? (Skin) drawer.getChildAt(i) : panel;
		}
		return panel;
	}

	/** Starts the app and waits until the theme's start panel is up and the server told so. */
	protected Skin StartAppAndWaitForPanel(String szClientName) throws InterruptedException
	{
		StartApp(szClientName);
		WaitFor("the start panel", () -> ShownPanel() != null && ServerLogged(szClientName + " -> 1017"));
		return ShownPanel();
	}

	/** The first control of the given kind on the panel, or null. */
	protected <T extends SkinControlBase> T Control(Skin panel, Class<T> type)
	{
		for (int nID = 1; nID < 1000; nID++)
		{
			SkinControlBase control = panel.GetControlFromResourceID(nID);
			if (type.isInstance(control))
			{
				return type.cast(control);
			}
		}
		return null;
	}

	/** True when the server logged a line holding the text. */
	protected boolean ServerLogged(String szText)
	{
		for (String szLine : m_server.getLog())
		{
			if (szLine.contains(szText))
			{
				return true;
			}
		}
		return false;
	}
}
