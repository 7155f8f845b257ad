package com.elrovo.housebot.softwareremote.Theme;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

/** Static and property-driven images, image position from properties, the indicator. */
public class ImageTest extends ControlTestBase
{
	@Test
	public void imagesShowTheirFilesWhereThePropertiesSay() throws Exception
	{
		Skin panel = StartAppAndWaitForPanel("Den");
		SkinImage imageStatic = Control(panel, SkinImage.class);
		SkinImage imageDynamic = (SkinImage) panel.GetControlFromResourceID(imageStatic.m_nResourceID + 1);
		int nImg = Pixel("img.png", 40), nPic = Pixel("pic.png", 40);
		// A tinted, scaled copy of the image that is its own filter leaves the plain image's bitmap usable
		assertEquals(false, Shown(imageStatic.m_ctrl).isRecycled());
		assertEquals(nImg, Shown(imageStatic.m_ctrl).getPixel(40, 40));

		// The property names the picture: fetched with 1018 / 2013 and shown where properties 1.5 / 1.6 say
		WaitFor("the fetched picture", () -> Shown(imageDynamic.m_ctrl).getPixel(40, 40) == nPic);
		assertEquals(true, ServerLogged("Den <- 2013 [" + imageDynamic.m_nResourceID + ", 0, \"Sample\\\\pic.png\""));
		assertEquals(200, imageDynamic.m_ctrl.getLeft());
		assertEquals(320, imageDynamic.m_ctrl.getTop());
		m_server.setProperty(1, 4, "Sample\\img.png");
		m_server.setProperty(1, 5, "150");
		WaitFor("the new picture and place", () -> Shown(imageDynamic.m_ctrl).getPixel(40, 40) == nImg && imageDynamic.m_ctrl.getLeft() == 150);
		// A position with decimals is rounded
		m_server.setProperty(1, 6, "300.4");
		WaitFor("the rounded place", () -> imageDynamic.m_ctrl.getTop() == 300);

		// The indicator shows the slice for Level 40 (< 67), then for 80 (> 66)
		SkinIndicator indicator = Control(panel, SkinIndicator.class);
		assertEquals(Pixel("ind.png", 60), Shown(indicator.m_ctrl).getPixel(20, 20));
		m_server.setProperty(1, 3, "80");
		WaitFor("the top slice", () -> Shown(indicator.m_ctrl).getPixel(20, 20) == Pixel("ind.png", 100));
	}

	private int Pixel(String szFile, int nX)
	{
		return BitmapFactory.decodeFile("stubs/server/data/themes/Sample/" + szFile).getPixel(nX, 20);
	}

	static Bitmap Shown(ImageView view)
	{
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
