/*
 * Drives the home-screen widget through Robolectric against the local server. The tests cover
 * binding and configuring a widget id, the bitmap its views show, its login and redraws, the
 * launch intent on a tap, the configure screen's alerts, revival after the process dies, and
 * logout when the widget is deleted. Configure and WidgetBitmap are static helpers built on the
 * shadow AppWidgetManager. The @After hook closes the connection of every helper the factory
 * holds. StopWidgets imitates a process death, so a later trigger has to build a fresh helper.
 */
package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode draws real pixels, which the getPixel comparison against the decoded
 * picture needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends ServerTestBase
{
	/** Binds a widget id as a launcher does, opens its configure screen and types the values in. */
	static WidgetConfigureActivity Configure(int nWidgetID, String szClient, String szLaunch, String szServer)
	{
		// Binding the id makes the widget exist for the provider before its configure activity is
		// built and set up.
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).bindAppWidgetId(nWidgetID, new ComponentName(RuntimeEnvironment.getApplication(), Widget.class));
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, nWidgetID);
		WidgetConfigureActivity configure = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
		((EditText) configure.findViewById(R.id.editTextClientName)).setText(szClient);
		((EditText) configure.findViewById(R.id.editTextAppLaunchName)).setText(szLaunch);
		((EditText) configure.findViewById(R.id.editTextServerAddress)).setText(szServer);
		// Clicking Done runs the configure checks. When a check fails, an alert is shown and the
		// screen stays open, which is what AlertTitle asserts.
		configure.findViewById(R.id.buttonDone).performClick();
		return configure;
	}

	/** The bitmap the widget's ImageView shows, or null. */
	static Bitmap WidgetBitmap(int nWidgetID)
	{
		View view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(nWidgetID);
		ImageView image = (view == null ? null : view.findViewById(R.id.imageWidget));
		// Null when the widget has no view yet, or when its image holds something other than a
		// bitmap drawable.
		return image != null && image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	@After
	public void closeWidgets()
	{
		// Each widget id the factory reports has its helper's connection closed, so no login
		// outlives the test.
		for (int nID : HelperFactory.gHelperFactory.GetWidgetIds())
		{
			HelperFactory.gHelperFactory.GetHelper(nID).CloseIPConnection();
		}
	}

	/** What the process's end does to a widget: its connection goes and the statics start afresh. */
	void StopWidgets()
	{
		closeWidgets();
		// A new factory no longer holds the old helpers, as fresh statics would after a restart.
		HelperFactory.gHelperFactory = new HelperFactory();
	}

	int Logins()
	{
		// Counts the 1001 login messages any client has sent, taken from the server's log.
		return (int) m_server.getLog().stream().filter(s -> s.contains("-> 1001")).count();
	}

	@Test
	public void configureChecksShowTheirAlerts()
	{
		// An empty server address gives Missing Fields. A launch name of "Den \n" next to client
		// Den gives Duplicate Name, so the trailing space and newline do not make the names
		// differ.
		assertEquals("Missing Fields", AlertTitle(Configure(8, "Den", "Kitchen", "")));
		assertEquals("Duplicate Name", AlertTitle(Configure(8, "Den", "Den \n", "127.0.0.1")));
		// Neither failed attempt saved a client name for id 8, so loadPref returns an empty
		// string.
		assertEquals("", WidgetConfigureActivity.loadPref(WidgetConfigureActivity.PREF_CLIENT_NAME, RuntimeEnvironment.getApplication(), 8));
	}

	/** The title of the alert shown over the configure screen, which must still be open. */
	static String AlertTitle(WidgetConfigureActivity configure)
	{
		assertFalse(configure.isFinishing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void placedWidgetLogsInShowsTheMainPanelRedrawsAndLaunchesTheApp() throws Exception
	{
		WidgetConfigureActivity configure = Configure(7, "Den", "Kitchen", "127.0.0.1:" + m_server.getPort());
		assertEquals(7, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));	// the launcher keeps the widget
		// Waits for both a drawn bitmap and the client's 1017 message at the server.
		WaitFor("the widget's panel", () -> WidgetBitmap(7) != null && ServerLogged("Den -> 1017"));
		Bitmap bitmap = WidgetBitmap(7);
		assertEquals(480, bitmap.getWidth());	// the Main panel
		// The pixel at (40, 40) of the source picture is the colour expected at (240, 360) once
		// the 2013 file reply has been drawn.
		int nPic = BitmapFactory.decodeFile("stubs/server/data/themes/Sample/pic.png").getPixel(40, 40);
		WaitFor("the fetched picture", () -> ServerLogged("Den <- 2013") && WidgetBitmap(7).getPixel(240, 360) == nPic);

		m_server.sendControl(5, "", "");	// a sleep request is for the app, not the widget
		m_server.setProperty(1, 2, "Changed");
		// The check compares references: it passes only when the property change has produced a
		// different bitmap object.
		WaitFor("the redraw", () -> WidgetBitmap(7) != bitmap);

		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(7).findViewById(R.id.imageWidget).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tap starts MainActivity with the launch name as its client name and the configured
		// server address.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Kitchen", started.getStringExtra("com.elrovo.housebot.softwareremote.shortcut.client_name"));
		assertEquals("127.0.0.1:" + m_server.getPort(), started.getStringExtra("com.elrovo.housebot.softwareremote.shortcut.server_address"));

		// A second widget may not log in under a name already running
		assertEquals("Duplicate Client", AlertTitle(Configure(8, "den ", "", "127.0.0.1:" + m_server.getPort())));
	}

	@Test
	public void watchdogAndScreenOnReviveAStoppedWidgetAndDeletingItLogsOut() throws Exception
	{
		Configure(7, "Den", "", "127.0.0.1:" + m_server.getPort());
		WaitFor("the login", () -> m_server.getClientNames().contains("Den"));

		StopWidgets();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// Firing the next scheduled alarm runs the watchdog, which has to log Den in again, giving
		// two 1001 messages.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		WaitFor("the revival by the watchdog", () -> Logins() == 2);

		StopWidgets();
		// A screen-on broadcast is the other way a stopped widget comes back. The third login must
		// be accepted, as the list of client names shows.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		WaitFor("the revival at screen-on", () -> Logins() == 3 && m_server.getClientNames().contains("Den"));

		// A widget placed but not yet configured is left alone by the watchdog, and starts once configured
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).bindAppWidgetId(8, new ComponentName(RuntimeEnvironment.getApplication(), Widget.class));
		// The alarm fires while id 8 is bound but has no saved values. The configure that follows
		// must still start Garage's login.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Configure(8, "Garage", "", "127.0.0.1:" + m_server.getPort());
		WaitFor("Garage's login", () -> m_server.getClientNames().contains("Garage"));

		// Deleting id 7 through the provider's broadcast must log Den out, remove its helper and
		// clear its saved server address.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED, null, RuntimeEnvironment.getApplication(), Widget.class)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		WaitFor("the logout", () -> !m_server.getClientNames().contains("Den"));
		assertEquals(null, HelperFactory.gHelperFactory.GetHelper(7));
		assertEquals("", WidgetConfigureActivity.loadPref(WidgetConfigureActivity.PREF_SERVER_ADDRESS, RuntimeEnvironment.getApplication(), 7));
	}
}
