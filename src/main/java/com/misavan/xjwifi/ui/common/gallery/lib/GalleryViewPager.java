/*
 * A ViewPager that passes a swipe to paging only when the current zoomable image allows it. That
 * is when mCurrentView.pagerCanScroll() is true, or when the image sits at its right edge and the
 * finger moves left, or at its left edge and the finger moves right. handleMotionEvent stores the
 * first pointer's position on ACTION_DOWN in last. On ACTION_MOVE and ACTION_UP it returns the
 * displacement from that point. onTouchEvent and onInterceptTouchEvent apply the same rule.
 */
package com.misavan.xjwifi.ui.common.gallery.lib;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Special {@link ViewPager} subclass that scrolls when zoomed.
 * 
 */
public class GalleryViewPager extends ViewPager {
	/**
	 * This is the pointer-0 position at the latest ACTION_DOWN. Move and up deltas are measured
	 * from here, so they add up over the whole gesture.
	 */
	PointF last;
	private float[] handleMotionEvent(MotionEvent ev) {

		float[] result = null;

		// Masking removes the pointer-index bits. Pointer down/up, cancel and other actions return
		// null.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			last = new PointF(ev.getX(0), ev.getY(0));

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:

			PointF curr = new PointF(ev.getX(0), ev.getY(0));

			result = new float[2];

			// Down at x=200 followed by a move to x=150 gives result[0] = -50, which is a leftward
			// swipe.
			result[0] = curr.x - this.last.x;
			result[1] = curr.y - this.last.y;

			break;

		}

		return result;

	}

	/**
	 * Currently selected view in {@link ViewPager}
	 */
	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		try {

			// On ACTION_UP the pager always gets the event first, even if the rule below refuses
			// it, and that result is discarded.
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
				super.onTouchEvent(event);

			final float[] coords = handleMotionEvent(event);

			// Example: onRightSide with coords[0] = -50 is passed on, so the pager moves to the
			// next page. A null coords value, such as on ACTION_DOWN, is passed on at either edge
			// so the pager sees the drag start.
			if (mCurrentView.pagerCanScroll()) {

				res = super.onTouchEvent(event);

			}
			else if ((coords != null) && mCurrentView.onRightSide && (coords[0] < 0))
				res = super.onTouchEvent(event);
			else if ((coords != null) && mCurrentView.onLeftSide && (coords[0] > 0))
				res = super.onTouchEvent(event);
			else if ((coords == null) && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
				res = super.onTouchEvent(event);

		}
		catch (Exception e) {

		}

		// Any exception, including a null mCurrentView, is caught and leaves res false, so the
		// event is reported as unhandled.
		return res;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean res = false;

		try {
			// This mirrors onTouchEvent so interception follows the same edge and direction rule.
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
				super.onInterceptTouchEvent(event);
			final float[] coords = handleMotionEvent(event);
			if (mCurrentView.pagerCanScroll()) {

				res = super.onInterceptTouchEvent(event);

			}
			else if ((coords != null) && mCurrentView.onRightSide && (coords[0] < 0))
				res = super.onInterceptTouchEvent(event);
			else if ((coords != null) && mCurrentView.onLeftSide && (coords[0] > 0))
				res = super.onInterceptTouchEvent(event);
			else if ((coords == null) && (mCurrentView.onLeftSide || mCurrentView.onRightSide))
				res = super.onInterceptTouchEvent(event);

		} catch (Exception e) {
		}

		return res;
	}
}
