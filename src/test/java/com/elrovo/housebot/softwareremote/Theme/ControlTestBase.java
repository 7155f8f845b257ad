package com.elrovo.housebot.softwareremote.Theme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elrovo.housebot.softwareremote.ServerTestBase;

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

	protected void WaitLogged(String szText) throws InterruptedException
	{
		WaitFor(szText, () -> ServerLogged(szText));
	}

	/** Presses the panel's PC button to the named panel and returns the panel shown. */
	protected Skin ShowPanel(Skin panelFrom, String szName) throws InterruptedException
	{
		for (int nID = 1; nID < 100; nID++)
		{
			SkinControlBase control = panelFrom.GetControlFromResourceID(nID);
			if (control instanceof SkinButtonPanelChange && szName.equals(control.m_elementConfig.getAttribute("NEW_PANEL")))
			{
				Tap(control.GetControl(), 50);
			}
		}
		WaitFor("panel " + szName, () -> ShownPanel() != null && szName.equals(ShownPanel().GetSkinName()));
		return ShownPanel();
	}
}
