package com.misavan.jiebuy.ui.activitys.common.gallery.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view with pinch zoom (1x to 3x) and drag while zoomed. The picture is fitted and centred
 * at 1x. onLeftSide/onRightSide tell whether the picture's left/right edge touches the view's
 * edge, and pagerCanScroll() is true while it is not zoomed: GalleryViewPager uses them to decide
 * when a drag turns the page.
 */
public class TouchImageView extends ImageView {
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	public boolean onLeftSide = false;
	public boolean onRightSide = false;

	private Matrix matrix = new Matrix();
	private float[] m = new float[9];
	private float saveScale = 1f;
	private int viewWidth, viewHeight;
	private float origWidth, origHeight;
	private boolean dragging = false;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		saveScale = 1f;
		fitImage();
	}

	public boolean pagerCanScroll() {
		return saveScale <= MIN_SCALE;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		saveScale = 1f;
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		PointF curr = new PointF(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(curr);
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress() && saveScale > MIN_SCALE) {
				matrix.postTranslate(curr.x - last.x, curr.y - last.y);
				fixTrans();
				last.set(curr);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			dragging = false;
			break;
		}
		setImageMatrix(matrix);
		return true;
	}

	/**
	 * Fits the picture inside the view, centred, at 1x.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int bmWidth = drawable.getIntrinsicWidth();
		int bmHeight = drawable.getIntrinsicHeight();
		if (bmWidth <= 0 || bmHeight <= 0) {
			return;
		}
		float scale = Math.min((float) viewWidth / bmWidth, (float) viewHeight / bmHeight);
		matrix.setScale(scale, scale);
		origWidth = scale * bmWidth;
		origHeight = scale * bmHeight;
		matrix.postTranslate((viewWidth - origWidth) / 2f, (viewHeight - origHeight) / 2f);
		fixTrans();
		setImageMatrix(matrix);
	}

	/**
	 * Keeps the zoomed picture covering the view where it is larger than the view, centred where
	 * it is smaller, and updates the edge flags.
	 */
	private void fixTrans() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float transY = m[Matrix.MTRANS_Y];
		float width = origWidth * saveScale;
		float height = origHeight * saveScale;
		float fixX = fixTrans(transX, viewWidth, width);
		float fixY = fixTrans(transY, viewHeight, height);
		matrix.postTranslate(fixX, fixY);
		transX += fixX;
		onLeftSide = width <= viewWidth || transX >= -1;
		onRightSide = width <= viewWidth || transX + width <= viewWidth + 1;
	}

	private float fixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		if (contentSize <= viewSize) {
			minTrans = maxTrans = (viewSize - contentSize) / 2f;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans)
			return minTrans - trans;
		if (trans > maxTrans)
			return maxTrans - trans;
		return 0;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float factor = detector.getScaleFactor();
			float origScale = saveScale;
			saveScale *= factor;
			if (saveScale > MAX_SCALE) {
				saveScale = MAX_SCALE;
				factor = MAX_SCALE / origScale;
			} else if (saveScale < MIN_SCALE) {
				saveScale = MIN_SCALE;
				factor = MIN_SCALE / origScale;
			}
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			fixTrans();
			return true;
		}
	}
}
