/*
 * Creates small views at run time and adds them to the activity's RelativeLayout with id top. Each
 * view is pinned to the right edge, centered vertically and starts as GONE, so the caller shows it
 * when needed. Sizes and margins are given in dp and converted to pixels for the device density.
 * The top view must exist and be a RelativeLayout, and each call adds one more view.
 */
package com.misavan.xjwifi.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.xjwifi.R;

public class ControlUtil {
	/**
	 * Fixed ids let the text views be found later with findViewById, so they must not clash with
	 * any other id in that layout.
	 */
	public static final int R_ID_RIGHT_TXT = 10001;
	public static final int R_ID_SELECT_CITY = 10002;

	/***加载progress*/
	public static Button createProgress(Activity activity) {
		RelativeLayout title = (RelativeLayout) activity.findViewById(R.id.top);
		Button btn = new Button(activity);
		// A square 20dp box, which at a density of 2.0 is 40 pixels on each side.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, activity.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				size, size);
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 45, activity.getResources()
						.getDisplayMetrics());
		// Together with ALIGN_PARENT_RIGHT, the 45dp right margin keeps the spinner that far in
		// from the right edge.
		params.setMargins(0, 0, margin, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 设置按钮的位置
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setBackgroundResource(R.drawable.kd_loading);
		btn.setVisibility(View.GONE);
		title.addView(btn, params);
		return btn;
	}
	
	public static TextView createRightTxt(Activity activity) {
		RelativeLayout title = (RelativeLayout) activity.findViewById(R.id.top);
		TextView btn = new TextView(activity);
		btn.setId(ControlUtil.R_ID_RIGHT_TXT);
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				70, activity.getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, activity.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources()
						.getDisplayMetrics());
		// A 30dp top margin with no side margins, so the text meets the right edge.
		params.setMargins(0, margin, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 设置按钮的位置
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setTextColor(Color.parseColor("#121212"));
		btn.setTextSize(13);
		btn.setSingleLine(true);
		btn.setVisibility(View.GONE);
		title.addView(btn, params);
		return btn;
	}
	
	public static TextView createSelectCity(Activity activity) {
		RelativeLayout title = (RelativeLayout) activity.findViewById(R.id.top);
		TextView btn = new TextView(activity);
		btn.setId(ControlUtil.R_ID_SELECT_CITY);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, getDip(activity, 30), getDip(activity, 20), 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 设置按钮的位置
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		btn.setTextColor(Color.parseColor("#121212"));
		btn.setTextSize(14);
		btn.setSingleLine(true);
		// setCompoundDrawables draws nothing unless bounds are set, so the arrow's bounds are
		// first set to its own minimum size.
		Drawable nav_up=activity.getResources().getDrawable(R.drawable.city_arrow_down);  
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());  
        btn.setCompoundDrawables(null, null, nav_up, null);
        btn.setCompoundDrawablePadding(getDip(activity,4));
		btn.setVisibility(View.GONE);
		title.addView(btn, params);
		return btn;
	}
	
	/**
	 * The cast truncates: 30dp at a density of 0.75 is 22.5 pixels and becomes 22.
	 */
	public static int getDip(Activity activity,int num){
		int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				num, activity.getResources().getDisplayMetrics());
		return i;
	}
}
