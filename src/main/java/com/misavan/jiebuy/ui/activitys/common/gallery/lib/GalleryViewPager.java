/*
 * ViewPager that lets a horizontal swipe change pages only when the current zoomable image allows
 * it. Both touch entry points first turn the event into a drag offset via handleMotionEvent, then
 * consult mCurrentView. The pager gets the event if the view says it can scroll, or if the drag
 * heads away from the image edge flagged by onLeftSide or onRightSide. Other code must assign
 * mCurrentView before the first touch.
 */
package com.misavan.jiebuy.ui.activitys.common.gallery.lib;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager
{
	/**
	 * Set from outside to the current page's image view; every touch decision reads it.
	 */
	public TouchImageView mCurrentView;
	/**
	 * Touch-down point, kept until the next ACTION_DOWN, so deltas measure the whole gesture
	 * rather than the last step.
	 */
	PointF last;

	public GalleryViewPager(Context context)
	{
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	/**
	 * Returns null for down and for other actions, otherwise {dx, dy} from the down point: down at
	 * x=100 then a move to x=60 gives dx=-40.
	 */
	private float[] handleMotionEvent(MotionEvent event)
	{
		float[] deltaXY =null;
		switch(event.getAction()&MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				last = new PointF(event.getX(0),event.getY(0));
				break;
			case MotionEvent.ACTION_UP:case MotionEvent.ACTION_MOVE:
				PointF curr = new PointF(event.getX(0),event.getY(0));
				deltaXY= new float[] {curr.x-last.x,curr.y-last.y};
				break;
		}
		return deltaXY;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean b=false;
		try {
			// The release always reaches the pager first, even if no branch below forwards it, so
			// a page drag that has started can settle.
			if((event.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP)
				super.onTouchEvent(event);
			float[] deltaXY = handleMotionEvent(event);
			if(mCurrentView.pagerCanScroll()) {
				b= super.onTouchEvent(event);
			} else if(deltaXY != null&& mCurrentView.onRightSide&& deltaXY[0]<0){
				b= super.onTouchEvent(event);
			} else if(deltaXY != null&& mCurrentView.onLeftSide&& deltaXY[0]>0){
				b= super.onTouchEvent(event);
			} else if(deltaXY == null&&(mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
				b= super.onTouchEvent(event);
			}
		}catch(Exception e){
		}
		// Any exception, including an unset mCurrentView, leaves b false, so the event is not
		// consumed.
		return b;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean b=false;
		try {
			if((event.getAction()&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP)
				super.onInterceptTouchEvent(event);
			// Same gate as onTouchEvent, here deciding whether the pager intercepts touches from
			// its children.
			float[] deltaXY = handleMotionEvent(event);
			if(mCurrentView.pagerCanScroll()) {
				b= super.onInterceptTouchEvent(event);
			} else if(deltaXY != null&& mCurrentView.onRightSide&& deltaXY[0]<0){
				b= super.onInterceptTouchEvent(event);
			} else if(deltaXY != null&& mCurrentView.onLeftSide&& deltaXY[0]>0){
				b= super.onInterceptTouchEvent(event);
			} else if(deltaXY == null&&(mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
				b= super.onInterceptTouchEvent(event);
			}
		}catch(Exception e){
		}
		return b;
	}

}
