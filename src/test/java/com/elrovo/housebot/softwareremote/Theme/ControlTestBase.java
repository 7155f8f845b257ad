package com.elrovo.housebot.softwareremote.Theme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elrovo.housebot.softwareremote.ServerTestBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Touches controls as a finger would and waits for the server's answers. */
public abstract class ControlTestBase extends ServerTestBase
{
	/** Sends one touch event at the view's own coordinates, then runs what is due on the main looper. */
	protected void Touch(View view, int nAction, float fX, float fY)
	{
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), nAction, fX, fY, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap: down, held for the given time, up. */
	protected void Tap(View view, long lHeldMillis)
	{
		Touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lHeldMillis));
		Touch(view, MotionEvent.ACTION_UP, 5, 5);
	}

	/** Serves the sample theme with texts replaced (text, replacement, ...); returns the data folder (its files/ is empty). */
	protected File StartServerWithSample(String... aszReplace) throws IOException
	{
		String szTheme = new String(Files.readAllBytes(Paths.get("stubs/server/data/themes/Sample.xml")), "ISO-8859-1");
		for (int i = 0; i < aszReplace.length; i += 2)
		{
			assertTrue(szTheme.contains(aszReplace[i]));
			szTheme = szTheme.replace(aszReplace[i], aszReplace[i + 1]);
		}
		return StartServerWithTheme(szTheme);
	}

	protected void WaitLogged(String szText) throws InterruptedException
	{
		WaitFor(szText, () -> ServerLogged(szText));
	}

	/** Taps the panel's button that shows the text. */
	protected void Press(Skin panel, String szText)
	{
		for (int nID = 1; nID < 100; nID++)
		{
			SkinControlBase control = panel.GetControlFromResourceID(nID);
			if (control instanceof SkinButton && szText.equals(control.m_elementConfig.getAttribute("TEXT")))
			{
				Tap(control.GetControl(), 50);
			}
		}
	}

	/** Presses the panel's PC button to the named panel and returns the panel shown. */
	protected Skin ShowPanel(Skin panelFrom, String szName) throws InterruptedException
	{
		Press(panelFrom, szName);
		WaitFor("panel " + szName, () -> ShownPanel() != null && szName.equals(ShownPanel().GetSkinName()));
		return ShownPanel();
	}

	/** The rows of a list or directory control as shown: columns joined by ',', rows by '|', the selected one marked '>'. */
	protected String Rows(SkinControlBase control)
	{
		BaseAdapter<?> adapter = (BaseAdapter<?>) ((ListView) control.GetControl()).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			sb.append(i > 0 ? "|" : "").append(i == adapter.GetSelectedItemPosition() ? ">" : "").append(String.join(",", ((ListItem) adapter.getItem(i)).m_aColumnData));
		}
		return sb.toString();
	}

	protected void WaitRows(SkinControlBase control, String szRows) throws InterruptedException
	{
		WaitFor("rows " + szRows, () -> Rows(control).equals(szRows));
	}

	/** A tap (bLong false) or long press on a row, as the list view reports it to its listeners. */
	protected void TapRow(SkinControlBase control, int nRow, boolean bLong)
	{
		ListView view = (ListView) control.GetControl();
		if (bLong)
		{
			view.getOnItemLongClickListener().onItemLongClick(view, null, nRow, nRow);
		}
		else
		{
			view.performItemClick(null, nRow, nRow);
		}
	}
}
