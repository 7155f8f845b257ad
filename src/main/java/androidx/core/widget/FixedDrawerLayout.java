/*
 * Lets a drawer layout pass pinch-zoom and swipe gestures to whichever skin its helper marks as
 * touched. The touch listener does nothing and returns false while no skin is touched. Otherwise
 * it reads the skin's scale limits and current X scale, and runs the event through the scale
 * detector, whose callbacks clamp the scale. It then runs the event through the fling detector and
 * hands the resulting scale to the skin. A fast rightward fling slides out the activity's drawer.
 */
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elrovo.housebot.softwareremote.MainActivity;
import com.elrovo.housebot.softwareremote.MainHelper;
import com.elrovo.housebot.softwareremote.Theme.Skin;

public class FixedDrawerLayout extends DrawerLayout implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Must be assigned before the first touch, because the listener and both scale callbacks read
     * its m_TouchedSkin.
     */
    public MainHelper m_Helper = null;
	/**
	 * Working scale for the current event: reseeded from the skin on every touch, adjusted by
	 * onScale, then passed back to the skin.
	 */
	private float scale = 1f;
	private float lastScaleFactor = 0f;

	private ScaleGestureDetector scaleDetector = null;
	private GestureDetector gestureDetector = null;	

	public FixedDrawerLayout(Context context) {
		super(context);
		init(context);
	}

	public FixedDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FixedDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, this);
		gestureDetector = new GestureDetector(context, new GestureListener());
		this.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
                Skin touchedSkin = m_Helper.m_TouchedSkin;

                if (touchedSkin == null) return false;

                // Runs before the scale detector so the clamp in onScale uses this event's
                // maximum.
                touchedSkin.CalculateMaxScaleFactor();

				scale = touchedSkin.GetScaleXFactor();

				/* scale and rotate */
				scaleDetector.onTouchEvent(event);

				/* scroll */
				gestureDetector.onTouchEvent(event);


				// The skin gets the scale after any pinch adjustment and decides whether the event
				// is consumed.
				return touchedSkin.onTouchEventFromLayout(event, scale);
			}
		});
	}

	public boolean onScale(ScaleGestureDetector detector) {
		float scaleFactor = detector.getScaleFactor();
		scale *= scaleFactor;

		// Keeps the scale inside the skin's X range; e.g. 1.0 × 1.5 = 1.5 with limits 0.5 and 1.2
		// gives 1.2.
		scale = Math.max(m_Helper.m_TouchedSkin.m_fMinScaleFactorX, Math.min(scale, m_Helper.m_TouchedSkin.m_fMaxScaleXFactor));

		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning false makes the detector skip onScale for this gesture, so the skin's own
		// scale is passed on unchanged.
		if (m_Helper.m_TouchedSkin.IsScalingAllowed()) return true;
		else return false;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 1000;

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				if (Math.abs(diffX) > Math.abs(diffY)) {
					// Needs a mostly horizontal move of over 100 px at over 1000 px/s; e.g. dx
					// 200, dy 30, vx 1500 qualifies. A qualifying leftward fling is still reported
					// as handled but does nothing.
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						// a fast swipe to the right opens the drawer
						if (diffX > 0) {
							MainActivity.gMainActivity.SlideOutDrawer();
						}
						result = true;
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}
	}


}
