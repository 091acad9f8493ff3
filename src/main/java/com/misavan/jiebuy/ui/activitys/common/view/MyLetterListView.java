/*
 * Draws the LETTERS entries stacked evenly down the view and turns touch positions into entries.
 * dispatchTouchEvent maps the touch y to an index, and changeTo reports that index to the listener
 * only when it differs from choose. onDraw highlights choose and shades the background while
 * showBkg is set, and lifting or cancelling the touch resets both.
 */
package com.misavan.jiebuy.ui.activitys.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of "#" and A-Z. Touching or sliding over it reports each letter once as the
 * finger moves onto it; "#" stands for the top of the list.
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means nothing is highlighted, which also guarantees that the first touch is always
	 * reported.
	 */
	private int choose = -1;
	private boolean showBkg = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		// Each entry gets an equal slot: the text is 70% of the slot and the baseline sits 80%
		// down it. Example: height 540 gives slots of 20, text size 14 and a baseline of 16 for
		// entry 0.
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(singleHeight * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int height = getHeight();
		// Example: height 540 and y 100 give 100 / 540 * 27 = 5, which is "E". The clamp is needed
		// because a sliding finger can leave the view and report a y below 0 or beyond the height.
		int index = height > 0 ? (int) (event.getY() / height * LETTERS.length) : 0;
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			showBkg = true;
			changeTo(index);
			break;
		case MotionEvent.ACTION_MOVE:
			changeTo(index);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		}
		// Consuming every event keeps the rest of the gesture, including ACTION_MOVE, coming to
		// this view.
		return true;
	}

	private void changeTo(int index) {
		if (index != choose) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// The view is redrawn even when the index is unchanged, so the shade set on ACTION_DOWN
		// appears at once.
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
