package cz.ixroza.cycleplanner.views;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that also hands its touch events to a gesture detector, so taps and flings on the
 * pages can be acted on while paging still works.
 */
public class RouteViewPager extends ViewPager {

	private GestureDetectorCompat gestureDetector;

	public RouteViewPager(Context context) {
		super(context);
	}

	public RouteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGestureDetector(GestureDetectorCompat gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	/**
	 * Sees every down event and, while a page's child handles the touch, the events after it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Sees the events once the pager handles the touch itself. The down event already went
	 * through onInterceptTouchEvent, so it is not fed twice.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (gestureDetector != null && ev.getActionMasked() != MotionEvent.ACTION_DOWN)
			gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
