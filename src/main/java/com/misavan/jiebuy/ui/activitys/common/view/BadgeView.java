/*
 * The constructor styles the badge, hides it and wraps the target at once, using the default
 * top-right position. If the target is null or has no ViewGroup parent, the badge is attached
 * nowhere. A later setBadgePosition moves an attached badge by changing its FrameLayout gravity.
 */
package com.misavan.jiebuy.ui.activitys.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misavan.jiebuy.uitl.ScreenUtils;

/**
 * Small count label on a corner of a target view. The target is moved into a FrameLayout that
 * takes its place in the parent, and the badge sits over it; the badge stays hidden until show().
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int badgePosition = POSITION_TOP_RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		setGravity(Gravity.CENTER);
		// 5 dp of horizontal padding and none vertically.
		int padding = ScreenUtils.dpToPxInt(context, 5);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	private void applyTo(View target) {
		ViewParent parent = target.getParent();
		// A target that is not yet in a ViewGroup leaves the badge unattached.
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		// The container takes the target's index and layout params, so the surrounding layout sees
		// the same slot and size.
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// The target must leave its parent first, since a view cannot have two parents.
		group.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		group.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target, so the badge draws over it.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravityOf(badgePosition)));
	}

	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Before the badge holds FrameLayout params, only the stored field changes.
		if (lp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) lp).gravity = gravityOf(layoutPosition);
			setLayoutParams(lp);
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private static int gravityOf(int position) {
		switch (position) {
		case POSITION_TOP_LEFT:
			return Gravity.LEFT | Gravity.TOP;
		case POSITION_BOTTOM_LEFT:
			return Gravity.LEFT | Gravity.BOTTOM;
		case POSITION_BOTTOM_RIGHT:
			return Gravity.RIGHT | Gravity.BOTTOM;
		case POSITION_CENTER:
			return Gravity.CENTER;
		// Unknown values fall back here, the same as POSITION_TOP_RIGHT.
		default:
			return Gravity.RIGHT | Gravity.TOP;
		}
	}
}
