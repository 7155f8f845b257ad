package com.elrovo.housebot.softwareremote.Theme;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The gauge draws Level, the slider's tap and drag and the dial's touch send it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeSliderTest extends ControlTestBase
{
	@Test
	public void gaugeDrawsTheValueAndSliderAndDialSendIt() throws Exception
	{
		Skin panel = StartAppAndWaitForPanel("Den");
		SkinGauge gauge = Control(panel, SkinGauge.class);
		SkinSlider slider = Control(panel, SkinSlider.class);
		SkinDial dial = Control(panel, SkinDial.class);

		// Level 40: the bar (drawn 5 px above the bottom) fills its lowest 44 of 110 rows, from row 71
		// (native graphics: the legacy canvas ignores clipping)
		WaitFor("the gauge at 40", () -> Pixel(gauge, 15, 100) == Pixel("gaugeVal", 10, 95));
		assertEquals(Pixel("gaugeBk", 15, 40), Pixel(gauge, 15, 40));
		assertEquals(Pixel("gaugeVal", 10, 66), Pixel(gauge, 15, 71));
		// The horizontal gauge, same images, fills the leftmost 8 of the 20 columns (from x 5), all rows
		SkinGauge gaugeH = (SkinGauge) panel.GetControlFromResourceID(gauge.m_nResourceID + 1);
		assertEquals(Pixel("gaugeVal", 7, 100), Pixel(gaugeH, 12, 105));
		assertEquals(Pixel("gaugeBk", 20, 105), Pixel(gaugeH, 20, 105));

		// A tap at 3/4 of the slider's track (10 px margins) sets 75; the gauge follows the server
		Touch(slider.m_ctrl, MotionEvent.ACTION_DOWN, 145, 15);
		Touch(slider.m_ctrl, MotionEvent.ACTION_UP, 145, 15);
		WaitLogged("Den -> 1005 [1, 3, \"75\"]");
		WaitFor("the gauge at 75", () -> Pixel(gauge, 15, 40) == Pixel("gaugeVal", 10, 35));
		assertEquals(Pixel("thumb", 10, 15), Pixel(slider, 145, 15));

		// Dragging the thumb to 1/4 sends 25 on release
		Touch(slider.m_ctrl, MotionEvent.ACTION_DOWN, 145, 15);
		Touch(slider.m_ctrl, MotionEvent.ACTION_MOVE, 55, 15);
		Touch(slider.m_ctrl, MotionEvent.ACTION_UP, 55, 15);
		WaitLogged("Den -> 1005 [1, 3, \"25\"]");
		WaitFor("the gauge at 25", () -> Pixel(gauge, 15, 40) == Pixel("gaugeBk", 15, 40));

		// The dial: a touch straight below its centre is half a turn, 50
		Touch(dial.m_ctrl, MotionEvent.ACTION_DOWN, 60, 100);
		Touch(dial.m_ctrl, MotionEvent.ACTION_UP, 60, 100);
		WaitLogged("Den -> 1005 [1, 3, \"50\"]");
		assertEquals(Pixel("dialPtr", 8, 8), Pixel(dial, 60, 105));

		// The slider follows the dial's 50; a tap back on the drag's starting value sends 75 again
		WaitFor("the slider at 50", () -> slider.m_nValue == 50);
		Touch(slider.m_ctrl, MotionEvent.ACTION_DOWN, 145, 15);
		Touch(slider.m_ctrl, MotionEvent.ACTION_UP, 145, 15);
		WaitFor("75 sent again", () -> m_server.getLog().stream().filter(s -> s.contains("Den -> 1005 [1, 3, \"75\"]")).count() == 2);

		// At 100, the maximum, the dial's pointer sits just left of the top, not on the minimum's spot
		m_server.setProperty(1, 3, "100");
		WaitFor("the dial at 100", () -> slider.m_nValue == 100 && Pixel(dial, 50, 15) == Pixel("dialPtr", 8, 8));
		// The slider, selected by a click, keeps to its range: right (at 100), left and Enter send 99
		slider.m_ctrl.performClick();
		for (int nKey : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_ENTER})
		{
			slider.m_ctrl.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, nKey));
		}
		WaitLogged("Den -> 1005 [1, 3, \"99\"]");
	}

	@Test
	public void controlsWithoutTheirValueImagesShowTheirBackgrounds() throws Exception
	{
		StartServerWithSample("T_IMG=\"Sample/", "T_IMG=\"Sample/none", "VALUE_IMAGE=\"Sample/", "VALUE_IMAGE=\"Sample/none");
		Skin panel = StartAppAndWaitForPanel("Den");
		SkinDial dial = Control(panel, SkinDial.class);
		WaitFor("the dial at 40", () -> dial.m_nValue == 40);
		assertEquals(Pixel("dialBk", 60, 60), Pixel(dial, 60, 60));
		assertEquals(Pixel("sliderBk", 100, 15), Pixel(Control(panel, SkinSlider.class), 100, 15));
		assertEquals(Pixel("gaugeBk", 15, 100), Pixel(Control(panel, SkinGauge.class), 15, 100));
	}

	private int Pixel(SkinGauge gauge, int nX, int nY)
	{
		return ImageTest.Shown(gauge.m_ctrl).getPixel(nX, nY);
	}

	private int Pixel(String szImage, int nX, int nY)
	{
		return BitmapFactory.decodeFile("stubs/server/data/themes/Sample/" + szImage + ".png").getPixel(nX, nY);
	}
}
