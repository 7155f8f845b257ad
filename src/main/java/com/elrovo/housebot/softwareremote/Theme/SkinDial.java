/*
 * A rotary slider control. The value maps to an angle measured clockwise from the top, offset by a
 * base angle. A pointer image is placed at that angle on a circle of the configured radius around
 * the value offset point, over a copy of the background. Touch input runs the same mapping in
 * reverse: UpdateDial turns the finger's angle into a value and redraws. onTouch sends the value
 * to the main helper when the finger lifts, or during the drag if changes while dragging are
 * enabled.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import org.w3c.dom.Element;

public class SkinDial extends SkinSlider
{
    private int m_nRadius = 0;
    private int m_nBasePosition = 0;

    public SkinDial(Element elementConfig, int nResourceID, Skin parentSkin)
    {
        super(elementConfig, nResourceID, parentSkin, true);
    }

    public boolean isDial()
    {
        return true;
    }

    /**
     * The parent's Init must succeed before the radius (RAD) and base angle (BASE) are read.
     */
    public boolean Init()
    {
        if(!super.Init())
            return false;

        m_nRadius = ConfigFileHelper.GetInt(m_elementConfig, "RAD");
        m_nBasePosition = ConfigFileHelper.GetInt(m_elementConfig, "BASE");

        return true;
    }


    protected void DrawValue()
    {
        Bitmap background = m_parentSkin.GetTheme().GetImage(m_szBmpBackgroundSignature);
        Bitmap pointer = m_parentSkin.GetTheme().GetImage(m_szBmpValueSignature);

        if(background == null || pointer == null)
        {
            return;
        }

        // The pointer is drawn on a mutable copy, so the theme's background image stays unchanged.
        Bitmap alteredBitmap = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(alteredBitmap);

        // As in UpdateDial, max - min + 1 values share the circle, so the maximum sits just before
        // the minimum.
        int nRange = m_nMaxValue - m_nMinValue + 1;
        int nNewValue = Math.max(m_nMinValue, m_nValue);
        nNewValue = Math.min(m_nMaxValue, nNewValue);
		
        int xc = m_nValueXOffset;
        int yc = m_nValueYOffset;

        int nStartAngle = m_nBasePosition;
        // For example, min 0, max 99, value 25 and base 0 give 90 degrees, so the pointer sits
        // right of centre.
        int nAngle = nStartAngle + (360 * (nNewValue - m_nMinValue)/nRange);

        // position the pointer image centered on the circle point
		float fPointerX = (float) (xc + (m_nRadius * Math.sin(((nAngle + 360) % 360) * Math.PI / 180.0)) - pointer.getWidth()/2);
		// The y term is subtracted because screen y grows downward. With centre (100, 100), radius
		// 50 and angle 90, the pointer centre lands at (150, 100).
		float fPointerY = (float) (yc - (m_nRadius * Math.cos(((nAngle + 360) % 360) * Math.PI / 180.0)) - pointer.getHeight()/2);

        if(m_FocusSelected)
        {
            pointer = adjustColor(pointer, m_parentSkin.GetTheme().GetMainHelper().m_nControlFocusColor, null);
        }

        canvas.drawBitmap(pointer, fPointerX, fPointerY, null);

        m_ctrl.setImageBitmap(alteredBitmap);

    }

    public boolean onTouch(MotionEvent event)
    {
        int nAction = MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        float y = event.getY();

        switch(nAction)
        {
            case MotionEvent.ACTION_DOWN:
                m_bDragging = true;
                // The value at touch-down is recorded so that a drag ending where it began sends
                // nothing.
                m_nStartingValue = m_nValue;
                PointF point = new PointF(x, y);
                UpdateDial(point);
                break;

            case MotionEvent.ACTION_MOVE:
                if(m_bDragging)
                {
                    point = new PointF(x, y);
                    boolean bUpdated = UpdateDial(point);
                    if(bUpdated && m_bChangeWhileDragging && m_nValue != m_nStartingValue)
                    {
                        m_nStartingValue = m_nValue;
                        m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID, String.valueOf(m_nValue));
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if(m_bDragging)
                {
                    m_bDragging = false;
                    if(m_nValue != m_nStartingValue)
                    {
                        m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID, m_commonProperties.m_nPropertyID, String.valueOf(m_nValue));
                    }
                }
                break;

            // Unhandled actions return false, so the event is not consumed.
            default:
                return false;
        }

        return true;
    }

    /**
     * Returns true only when the value changed and was redrawn.
     */
    private boolean UpdateDial(PointF point)
    {
        int nRangeEnd = m_nMaxValue + 1;
        int nValue = 0;

		float dx = point.x - m_nValueXOffset;
		float dy = point.y - m_nValueYOffset;
		double angle;

		// The angle is measured clockwise from straight up. A touch to the right (dy 0) gives 90.
		// A touch to the left gives 270. A touch directly below the centre, or exactly on it,
		// gives 180.
		if(dx != 0)
			angle = (90 - (Math.atan(-(double)dy/dx) * 180/Math.PI));
		else
			angle = 0;

		if((dx == 0 && dy >= 0) || dx < 0)
			angle += 180;

		double angle2zero = angle - m_nBasePosition;

		while(angle2zero < 0)
			angle2zero += 360; // allows support for over 360 relative angles
		while(angle2zero >= 360)
			angle2zero -= 360;

        // This is the inverse of DrawValue. With range 0..99 and base 0, an angle of 90 gives 100
        // * 90 / 360 = 25.
        double dValue = ((double)nRangeEnd - (double)m_nMinValue) * angle2zero / 360;
        nValue = m_nMinValue + (int) dValue;

        nValue = Math.max(nValue, m_nMinValue);
        nValue = Math.min(nValue, m_nMaxValue);

        if(m_nValue != nValue)
        {
            //don't do anything if value changing from min to max, or viceversa
            if((Math.abs(m_nMaxValue - m_nMinValue)/2) < Math.abs(m_nValue - nValue))
			{
				// A jump of more than half the range, for example 95 to 2 on 0..99, is taken as
				// crossing the seam between max and min. The value is kept until the finger comes
				// back.
				return false;
			}

            m_nValue = nValue;
            DrawValue();
            return true;
        }
        return false;
    }

}
