package com.elrovo.housebot.softwareremote;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Does the Android host's part, and no more, to run the app against a server: it stores the
 * server address and client name (-Dhost.server, -Dhost.client) as the setup screen does, starts
 * MainActivity, runs the main looper for -Dhost.seconds, then prints the status list and writes
 * target/remote.png. Not a test: run it with `mvn -B test -Dtest=RemoteHost#run`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteHost
{
	@Test
	public void run() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putString("server_ip", System.getProperty("host.server", "127.0.0.1:5015"))
			.putString("client_name", System.getProperty("host.client", "Host")).commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();

		RunLooper();
		for (int i = 0; i < activity.m_adapterStatus.getCount(); i++)
		{
			System.out.println("status: " + activity.m_adapterStatus.getItem(i));
		}
		System.out.println("png: " + SaveWindow(activity.getWindow().getDecorView(), new File("target/remote.png")));
		controller.pause().stop().destroy();
	}// End of run()

	/**
	 * Places a widget as a launcher does, types -Dhost.client, -Dhost.launch and -Dhost.server
	 * into its configure screen, runs for -Dhost.seconds and writes the widget's picture to
	 * target/widget.png. Run it with `mvn -B test -Dtest=RemoteHost#widget`.
	 */
	@Test
	public void widget() throws Exception
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		shadowOf(manager).bindAppWidgetId(1, new ComponentName(RuntimeEnvironment.getApplication(), Widget.class));
		WidgetConfigureActivity configure = Robolectric.buildActivity(WidgetConfigureActivity.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup().get();
		((EditText) configure.findViewById(R.id.editTextClientName)).setText(System.getProperty("host.client", "Host"));
		((EditText) configure.findViewById(R.id.editTextAppLaunchName)).setText(System.getProperty("host.launch", ""));
		((EditText) configure.findViewById(R.id.editTextServerAddress)).setText(System.getProperty("host.server", "127.0.0.1:5015"));
		configure.findViewById(R.id.buttonDone).performClick();
		if (ShadowAlertDialog.getLatestAlertDialog() != null)
		{
			System.out.println("alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			return;
		}
		RunLooper();
		HelperFactory.gHelperFactory.GetHelper(1).CloseIPConnection();

		View view = shadowOf(manager).getViewFor(1);
		Drawable picture = (view == null ? null : ((ImageView) view.findViewById(R.id.imageWidget)).getDrawable());
		System.out.println(picture instanceof BitmapDrawable ? "png: " + SavePng(((BitmapDrawable) picture).getBitmap(), new File("target/widget.png")) : "The widget shows no panel.");
	}// End of widget()

	/** Runs the main looper for -Dhost.seconds. */
	static void RunLooper() throws Exception
	{
		long lEnd = System.currentTimeMillis() + 1000L * Integer.getInteger("host.seconds", 20);
		while (System.currentTimeMillis() < lEnd)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}// End of RunLooper()

	/** Draws the view into a PNG file and returns the file's path. */
	static String SaveWindow(View view, File file) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return SavePng(bitmap, file);
	}// End of SaveWindow()

	/** Writes the bitmap into a PNG file and returns the file's path. */
	static String SavePng(Bitmap bitmap, File file) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}// End of SavePng()
}
