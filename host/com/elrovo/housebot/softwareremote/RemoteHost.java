package com.elrovo.housebot.softwareremote;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Does the Android host's part, and no more, to run the app against a server: it stores the
 * server address and client name (-Dhost.server, -Dhost.client) as the setup screen does, starts
 * MainActivity, runs the main looper for -Dhost.seconds, then prints the status list and writes
 * target/remote.png. Not a test: run it with `mvn -B test -Dtest=RemoteHost`.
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

		long lEnd = System.currentTimeMillis() + 1000L * Integer.getInteger("host.seconds", 20);
		while (System.currentTimeMillis() < lEnd)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		for (int i = 0; i < activity.m_adapterStatus.getCount(); i++)
		{
			System.out.println("status: " + activity.m_adapterStatus.getItem(i));
		}
		System.out.println("png: " + SaveWindow(activity.getWindow().getDecorView(), new File("target/remote.png")));
		controller.pause().stop().destroy();
	}// End of run()

	/** Draws the view into a PNG file and returns the file's path. */
	static String SaveWindow(View view, File file) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}// End of SaveWindow()
}
