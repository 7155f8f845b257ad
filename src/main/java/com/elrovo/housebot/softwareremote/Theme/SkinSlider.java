/*
 * A slider control that draws a thumb image over a copy of its background image, placed in
 * proportion to its value, and changes that value by touch or, when focusable, by arrow keys after
 * a click selects it. Touches pass through SliderTouchListener to onTouch, which calls
 * DoMouseMoveCalc to turn a position into a value and redraw it. DrawValue stores the thumb
 * rectangle that later ACTION_DOWN events test against. m_nStartingValue holds the last value seen
 * or reported, so changePropertyValue is called only when the value really differs.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import org.w3c.dom.Element;

// Base class for sliders
public class SkinSlider extends SkinGauge
{

    /**
     * True only after an ACTION_DOWN lands on the thumb; while it is true, MOVE events change the
     * value and UP reports it.
     */
    protected boolean m_bDragging = false;
    /**
     * Value at the start of a drag or key selection, or the value last sent; comparing against it
     * avoids sending unchanged values.
     */
    protected int m_nStartingValue = 0;

    /**
     * Thumb bounds in background-bitmap pixels from the last DrawValue; it stays empty until the
     * first draw, so no touch can start a drag before then.
     */
    protected RectF m_rectThumb = new RectF();

    /**
     * When true, each value change during a drag or each key step is reported at once instead of
     * on release or confirm.
     */
    protected boolean m_bChangeWhileDragging = false;

    public SkinSlider(Element elementConfig, int nID, Skin parentSkin, boolean bFocusable)
    {
        super(elementConfig, nID, parentSkin, bFocusable);
    }

    @Override
    public boolean Init()
    {
        if (!super.Init())
            return false;

        m_bChangeWhileDragging = ConfigFileHelper.GetBoolean(m_elementConfig, "CDRAG");

        // The touch listener is installed whether or not the control is focusable.
        m_ctrl.setOnTouchListener(new SliderTouchListener(this));

        // Add hooks for when the control is selected by keyboard
        if (m_bFocusable)
        {
            // A click enters key-editing mode and records the value that confirm keys later
            // compare against.
            m_ctrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EnableFocusSelection();
                }
            });

            // Keys act only on key-down while the control is selected for editing.
            m_ctrl.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    boolean bRet = false;

                    if (m_FocusSelected == true && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        // Horizontal sliders use left and right, vertical ones use down and up,
                        // and a dial accepts all four keys.
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (m_bVerticalControl == false || isDial() == true))
                                || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (m_bVerticalControl == true || isDial() == true)))
                        {
                            // Each press moves one step, clamped; for example, with min 0 and
                            // value 0, left keeps the value at 0 and the key is still consumed.
                            m_nValue = Math.max(m_nMinValue, m_nValue - 1);
                            bRet = true;
                        }
                        else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (m_bVerticalControl == false || isDial() == true))
                                || (keyCode == KeyEvent.KEYCODE_DPAD_UP && (m_bVerticalControl == true || isDial() == true)))
                        {
                            m_nValue = Math.min(m_nMaxValue, m_nValue + 1);
                            bRet = true;
                        }


                        // With CDRAG set, each step is sent and recorded at once, so a following
                        // confirm key finds no difference and does not resend it.
                        if (bRet == true && m_bChangeWhileDragging == true)
                        {
                            if (m_nValue != m_nStartingValue)
                            {
                                m_nStartingValue = m_nValue;
                                m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID,
                                        m_commonProperties.m_nPropertyID, String.valueOf(m_nValue));
                            }
                        }

                        // Center, Enter and Escape all commit the current value and leave editing
                        // mode; Escape does not restore the starting value.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                || keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_ESCAPE)
                        {
                            if (m_nValue != m_nStartingValue)
                            {
                                m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID,
                                    m_commonProperties.m_nPropertyID, String.valueOf(m_nValue));
                            }
                            DisableFocusSelection();
                        }

                        // Every key-down is consumed while selected, so arrow keys cannot move
                        // focus away until the user confirms.
                        bRet = true;
                    }

                    if (bRet == true)
                    {
                        DrawValue();
                    }

                    return bRet;
                }
            });
        }

        return true;
    }

    @Override
    public void Activate(boolean bRestoring)
    {
        super.Activate(bRestoring);
    }

    @Override
    public void Deactivate()
    {
        super.Deactivate();
    }

    @Override
    protected boolean LoadValueBitmap()
    {
        // The thumb image comes from the T_IMG setting; a false return means that image could not
        // be loaded.
        String szImageFile = ConfigFileHelper.GetString(m_elementConfig, "T_IMG");
        String szFilePath = m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(szImageFile);

        m_szBmpValueSignature = LoadImageFile(szFilePath, true);

        return m_szBmpValueSignature != null;
    }

    @Override
    protected void DrawValue()
    {
        Bitmap bmpBackground = m_parentSkin.GetTheme().GetImage(m_szBmpBackgroundSignature);
        Bitmap bmpThumb = m_parentSkin.GetTheme().GetImage(m_szBmpValueSignature);

        if (bmpBackground == null || bmpThumb == null)
            return;

        int nRange = m_nMaxValue - m_nMinValue;

        // The value is clamped only for drawing; m_nValue itself stays unchanged.
        int nValue = Math.max(m_nMinValue, this.m_nValue);
        nValue = Math.min(m_nMaxValue, nValue);

        // Drawing goes onto a mutable copy so the theme's stored background image is left
        // untouched.
        Bitmap newBitmap = bmpBackground.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);

        int x, y;
        if (m_bVerticalControl)
        {
            x = bmpBackground.getWidth() / 2 - bmpThumb.getWidth() / 2;
            // Maximum is at the top. Example: height 200, offset 10, range 0 to 100, value 25: the
            // track is 180, the fraction is 0.75, so the centre is at 145, minus half the thumb
            // height.
            y = this.m_nValueYOffset + (int)((bmpBackground.getHeight() - this.m_nValueYOffset * 2) * ((double)(m_nMaxValue - nValue) / (double)nRange)) - bmpThumb.getHeight() / 2;

            m_rectThumb.set(x, y, x + bmpThumb.getWidth(), y + bmpThumb.getHeight());
        }
        else
        {
            // Minimum is at the left. Example: width 200, offset 10, range 0 to 100, value 25: 10
            // + 180 × 0.25 = 55, minus half the thumb width.
            x = this.m_nValueXOffset + (int)((bmpBackground.getWidth() - this.m_nValueXOffset * 2) * ((double)(nValue - m_nMinValue) / (double)nRange)) - bmpThumb.getWidth() / 2;
            y = bmpBackground.getHeight() / 2 - bmpThumb.getHeight() / 2;

            m_rectThumb.set(x, y, x + bmpThumb.getWidth(), y + bmpThumb.getHeight());
        }

        // Clip the destination to the rectangle of the thumb
        canvas.clipRect(m_rectThumb);

        // While the control is being edited, only the thumb is tinted with the focus color.
        if (m_FocusSelected)
        {
            bmpThumb = adjustColor(bmpThumb, m_parentSkin.GetTheme().GetMainHelper().m_nControlFocusColor, null);
        }

        canvas.drawBitmap(bmpThumb, x, y, null);

        m_ctrl.setImageBitmap(newBitmap);
    }

    /**
     * Forwards every touch on the control's view to the slider's own onTouch.
     */
    public class SliderTouchListener implements View.OnTouchListener {
        private SkinSlider m_slider;

        SliderTouchListener(SkinSlider slider) {
            super();
            this.m_slider = slider;
        }

        @Override
        public boolean onTouch(View v, MotionEvent me) {
            return m_slider.onTouch(me);
        }
    }

    public boolean onTouch(MotionEvent me)
    {
        // The masked action drops the pointer index, so the cases below match single-pointer
        // action codes.
        final int action = MotionEventCompat.getActionMasked(me);
        boolean bRet = false;

        float fX = me.getX();
        float fY = me.getY();

        PointF pointMousePos;

        switch (action) {
            // A touch on the thumb starts a drag; a touch elsewhere jumps the value to that point
            // and reports it at once, but leaves m_bDragging false, so later MOVE events are
            // ignored.
            case MotionEvent.ACTION_DOWN:

                // If this is on the pointer region we start drag
                if (m_rectThumb.contains(fX, fY))
                {
                    m_bDragging = true;
                    m_nStartingValue = m_nValue;
                }
                else // perform an immediate drag motion so they don't have to pull on the thumb image to slide it
                {
                    m_nStartingValue = m_nValue;
                    pointMousePos = new PointF(fX, fY);
                    DoMouseMoveCalc(pointMousePos);

                    if (m_nValue != m_nStartingValue)
                    {
                        m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID,
                                m_commonProperties.m_nPropertyID, String.valueOf(m_nValue));
                    }
                }

                bRet = true;
                break;

            // The value is reported on release only after a thumb drag; with CDRAG the starting
            // value already tracks each change, so nothing is sent twice.
            case MotionEvent.ACTION_UP:

                if (m_bDragging == true)
                {
                    m_bDragging = false;

                    if (m_nValue != m_nStartingValue)
                    {
                        m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID,
                                m_commonProperties.m_nPropertyID, String.valueOf(m_nValue));
                    }
                }
                bRet = true;

                break;

            case MotionEvent.ACTION_MOVE:

                if (m_bDragging == true)
                {
                    pointMousePos = new PointF(fX, fY);
                    DoMouseMoveCalc(pointMousePos);

                    if (m_bChangeWhileDragging == true)
                    {
                        if (m_nValue != m_nStartingValue)
                        {
                            m_nStartingValue = m_nValue;
                            m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID,
                                    m_commonProperties.m_nPropertyID, String.valueOf(m_nValue));
                        }
                    }
                }
                bRet = true;

                break;

            // Other actions are not consumed and leave the drag state as it is.
            default:
                bRet = false;
                break;
        }

        return bRet;
    }

    /**
     * Converts a touch point into a value by inverting DrawValue's formula, and shifts the given
     * point in place. Example horizontal: width 200, offset 10, range 100, x 65 becomes 55, and 55
     * / 1.8 = 30.5, truncated to 30. Truncation puts values at the minimum for points left of the
     * offset.
     */
    protected void DoMouseMoveCalc(PointF pointMousePos)
    {
        int nNewValue;
        int nRange = this.m_nMaxValue - this.m_nMinValue;

        Bitmap bmpBackground = m_parentSkin.GetTheme().GetImage(m_szBmpBackgroundSignature);

        if (m_bVerticalControl)
        {
            pointMousePos.offset(0, -m_nValueYOffset); // account for the fact that the first (lowest position) of the value is offset a bit
            // Example vertical: height 200, offset 10, range 0 to 100, y 55 becomes 45, and 45 /
            // 1.8 = 25, so the value is 100 − 25 = 75.
            nNewValue = this.m_nMaxValue - (int)((double)pointMousePos.y / ((double)(bmpBackground.getHeight() - m_nValueYOffset * 2) / (double)nRange));
        }
        else
        {
            pointMousePos.offset(-m_nValueXOffset, 0); // account for the fact that the first (lowest position) of the value is offset a bit
            nNewValue = this.m_nMinValue + (int)((double)pointMousePos.x / ((double)(bmpBackground.getWidth() - m_nValueXOffset * 2) / (double)nRange));
        }

        // Clip the value to the properties bounds
        nNewValue = Math.max(nNewValue, this.m_nMinValue);
        nNewValue = Math.min(nNewValue, this.m_nMaxValue);

        // The view is redrawn only when the value actually changes.
        if (this.m_nValue != nNewValue)
        {
            this.m_nValue = nNewValue;

            DrawValue();
        }
    }

    /**
     * Has three states: focused but not selected tints the whole control; selected clears that
     * tint so DrawValue tints only the thumb; unfocused clears the tint, ends selection and
     * redraws plainly.
     */
    @Override
    public void SetFocusColor(boolean bFocused)
    {
        if (this.m_ctrl != null)
        {
            if (bFocused == true)
            {
                if (m_FocusSelected)
                {
                    // Selected for editing: only the thumb is drawn in the focus color
                    this.m_ctrl.clearColorFilter();
                    DrawValue();
                }
                else
                {
                    this.m_ctrl.setColorFilter(m_parentSkin.GetTheme().GetMainHelper().m_nControlFocusColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            else
            {
                this.m_ctrl.clearColorFilter();
                this.m_FocusSelected = false;
                DrawValue();
            }
        }
    }

    private void EnableFocusSelection()
    {
        // The flag is set before SetFocusColor so that it takes the thumb-only branch.
        m_FocusSelected = true;

        SetFocusColor(true);

        m_nStartingValue = m_nValue;
    }

    private void DisableFocusSelection()
    {
        m_FocusSelected = false;

        // The control still has focus, so passing true brings back the whole-control tint now that
        // the flag is cleared.
        SetFocusColor(true);
    }


    /**
     * Returning true makes the key handler accept all four arrow keys whatever the orientation.
     */
    public boolean isDial()
    {
        return false;
    }

}
