/*
 * Drives panels with synthetic touches and checks the shown Skin and the server log. It covers a
 * panel change with its enter and exit lists, PrevPanel, a popup opened by a button and closed by
 * itself or by PrevPanel, drag and pinch under movement 2 and scaling 4, and the position kept
 * across a restart. Two tests use their own themes: one starts on a panel that is not listed
 * first, and one starts on a popup.
 */
package com.elrovo.housebot.softwareremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.elrovo.housebot.softwareremote.Theme.Skin;

import org.junit.Test;

import java.time.Duration;

/** Panels: panel change, popups, enter and exit lists, drag and pinch, saved position. */
public class PanelTest extends ServerTestBase
{
	/**
	 * One clock for all touches, across tests too, so each event is 20 ms after the one before and
	 * gesture detectors see time move forward.
	 */
	private static long s_lTime = 0;

	/** Sends one touch event with a pointer per x, y pair, 20 ms after the last one. */
	static void Touch(View view, int nAction, float... aXY)
	{
		// One pointer per x, y pair; an odd last value is dropped by the integer division.
		MotionEvent.PointerProperties[] aProps = new MotionEvent.PointerProperties[aXY.length / 2];
		MotionEvent.PointerCoords[] aCoords = new MotionEvent.PointerCoords[aXY.length / 2];
		for (int i = 0; i < aProps.length; i++)
		{
			aProps[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow their index, so the second pair is pointer 1, matching the index
			// shifted into the pinch's POINTER_DOWN and POINTER_UP.
			aProps[i].id = i;
			aCoords[i] = new MotionEvent.PointerCoords();
			aCoords[i].x = aXY[2 * i];
			aCoords[i].y = aXY[2 * i + 1];
		}
		s_lTime += 20;
		// Every event has down time 0, scale 1 in both axes, no meta or button state and the
		// touchscreen source.
		view.dispatchTouchEvent(MotionEvent.obtain(0, s_lTime, nAction, aProps.length, aProps, aCoords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** Lets the frames due run first, so the panel is laid out as the user sees it. */
	static void Tap(View view, float x, float y)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Touch(view, MotionEvent.ACTION_DOWN, x, y);
		Touch(view, MotionEvent.ACTION_UP, x, y);
	}

	private Skin OpenPopup(Skin main) throws InterruptedException
	{
		Tap(main, 130, 165);	// PC button to Popup with CTX="Kitchen"
		WaitFor("the popup", () -> "Popup".equals(ShownPanel().GetSkinName()));
		assertEquals("Kitchen", ShownPanel().GetCurrentContext());
		return ShownPanel();
	}

	/** Drags on the panel's background by -40, -50. */
	private void Drag(View drawer)
	{
		// A drag of -40, -50 (440 to 400, 380 to 330); the up repeats the last point, so it adds
		// no distance.
		Touch(drawer, MotionEvent.ACTION_DOWN, 440, 380);
		Touch(drawer, MotionEvent.ACTION_MOVE, 400, 330);
		Touch(drawer, MotionEvent.ACTION_UP, 400, 330);
	}

	@Test
	public void panelsPopupsListsMovementAndPosition() throws Exception
	{
		Skin main = StartAppAndWaitForPanel("Den");
		// All three entries must come from Main's enter list after the start.
		WaitFor("the enter list", () -> ServerLogged("Den -> 1006 [2]") && ServerLogged("Den -> 1005 [1, 2, \"Main entered\"]") && ServerLogged("Den -> 1010 [2, 1]"));
		// The tap at 15, 165 is expected to open Second.
		Tap(main, 15, 165);
		WaitFor("Second", () -> "Second".equals(ShownPanel().GetSkinName()));
		WaitFor("the exit list", () -> ServerLogged("Den -> 1006 [3]") && ServerLogged("Den -> 1005 [1, 2, \"Main left\"]") && ServerLogged("Den -> 1010 [2, 0]"));
		Tap(ShownPanel(), 360, 15);	// Second's Generic PrevPanel button
		WaitFor("Main again", () -> ShownPanel() == main);
		// Coming back by PrevPanel leaves Main with an empty context.
		assertEquals("", main.GetCurrentContext());

		OpenPopup(main);
		// Nothing is tapped here; the popup must close by itself.
		WaitFor("the popup's auto-close", () -> ShownPanel() == main);
		Tap(OpenPopup(main), 105, 155);	// its Generic PrevPanel button
		WaitFor("PrevPanel to close the popup", () -> ShownPanel() == main);

		// A drag moves the primary panel only with movement 2; a pinch scales it with scaling 4
		View drawer = m_activity.findViewById(R.id.drawer_layout);
		Drag(drawer);
		// Under the default movement setting the drag leaves the panel in place.
		assertEquals(0f, main.getX(), 0f);
		// The settings change while the app runs, and the next drag and pinch must use them.
		PreferenceManager.getDefaultSharedPreferences(m_activity).edit().putString("movement", "2").putString("scaling", "4").commit();
		Drag(drawer);
		// The panel moves by exactly the drag: 400 − 440 = -40 and 330 − 380 = -50.
		assertEquals(-40f, main.getX(), 0f);
		assertEquals(-50f, main.getY(), 0f);
		float fScale = main.GetScaleXFactor();
		// Pinch: the gap between fingers shrinks from 360 to 310 to 260, 25 pixels per side each
		// step, so the scale must fall.
		Touch(drawer, MotionEvent.ACTION_DOWN, 100, 330);
		Touch(drawer, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 330, 460, 330);
		Touch(drawer, MotionEvent.ACTION_MOVE, 125, 330, 435, 330);
		Touch(drawer, MotionEvent.ACTION_MOVE, 150, 330, 410, 330);
		Touch(drawer, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 330, 410, 330);
		Touch(drawer, MotionEvent.ACTION_UP, 150, 330);
		assertTrue(main.GetScaleXFactor() < fScale);
		// The factor Skin keeps must match the scaleX the view is drawn with.
		assertEquals(main.GetScaleXFactor(), main.getScaleX(), 0f);

		m_controller.pause().stop().destroy();
		// After a restart the saved position -40, -50 must be restored.
		Skin restored = StartAppAndWaitForPanel("Den");
		assertEquals(-40f, restored.getX(), 0f);
		assertEquals(-50f, restored.getY(), 0f);
	}

	@Test
	public void prevPanelReturnsToAStartPanelThatIsNotTheFirst() throws Exception
	{
		// START_SKIN names Cellar, the second panel listed; Hall holds only a PrevPanel button,
		// and Cellar's button leads to Hall.
		StartServerWithTheme("<Theme STARTUP_TYPE=\"1\" START_SKIN=\"Cellar\">\n<Dependencies>\n<F PATH=\"Sample/bPC.png\"/>\n</Dependencies>\n<Skins>\n"
			+ "<Skin NAME=\"Hall\" TYPE=\"PRI\">\n<Buttons>\n<B TYPE=\"Generic\" X=\"10\" Y=\"10\" I_FILE=\"Sample/bPC.png\" FUNCTION=\"PrevPanel\"/>\n</Buttons>\n</Skin>\n"
			+ "<Skin NAME=\"Cellar\" TYPE=\"PRI\">\n<Buttons>\n<B TYPE=\"PC\" X=\"10\" Y=\"10\" I_FILE=\"Sample/bPC.png\" NEW_PANEL=\"Hall\"/>\n</Buttons>\n</Skin>\n</Skins>\n</Theme>\n");

		Skin cellar = StartAppAndWaitForPanel("Den");
		assertEquals("Cellar", cellar.GetSkinName());
		Tap(cellar, 15, 15);
		WaitFor("Hall", () -> "Hall".equals(ShownPanel().GetSkinName()));
		Tap(ShownPanel(), 15, 15);	// Hall's PrevPanel
		// PrevPanel must return to the start panel itself, the same Skin instance.
		WaitFor("Cellar again", () -> ShownPanel() == cellar);
	}

	@Test
	public void centredPopupCanBeTheStartPanel() throws Exception
	{
		// A theme whose only panel, and its start panel, is a popup with POP_LFT and POP_TOP set
		// to -1.
		StartServerWithTheme("<Theme STARTUP_TYPE=\"1\" START_SKIN=\"Tip\">\n<Dependencies>\n<F PATH=\"Sample/bgPopup.png\"/>\n</Dependencies>\n<Skins>\n"
			+ "<Skin NAME=\"Tip\" TYPE=\"POP\" BKGND=\"Sample/bgPopup.png\" POP_LFT=\"-1\" POP_TOP=\"-1\">\n</Skin>\n</Skins>\n</Theme>\n");

		assertEquals("Tip", StartAppAndWaitForPanel("Den").GetSkinName());
	}
}
