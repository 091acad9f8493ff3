/*
 * Tabbed screen base that pairs a ViewPager of fragments with a radio group of tabs and a sliding
 * cursor image. Subclasses fill fragments in initFragment, which the parent onCreate runs before
 * initView builds the adapter. Tab clicks move the pager, and page changes check the matching tab
 * and slide the cursor, so the radio buttons must be ordered like the pages.
 */
package com.misavan.jiebuy.ui.activitys.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.misavan.jiebuy.ui.adapter.base.FragmentAdapter;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签页的fragmentActivity基类
 */
public class BasePageFragmentActivity extends AbsFragmentActivity {

	private int screenWidth;
	private int mWidth = 0;
	private int currIndex = 0;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private ImageView tab_cursor;
	/**
	 * This list must be non-empty before initView, which divides the screen width by its size.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	

	RadioGroup.OnCheckedChangeListener l = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The checked button's view id becomes its position among the group's children, and
			// that position is used as the page index.
			checkedId = group.indexOfChild(group.findViewById(checkedId));
			viewPager.setCurrentItem(checkedId);
		}
	};

	ViewPager.OnPageChangeListener liser = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
			translateAnimation(index);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState, int layoutResID) {
		super.onCreate(savedInstanceState, layoutResID);
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.tab_pager);
		radioGroup = (RadioGroup) findViewById(R.id.tabs_rg);
		tab_cursor = (ImageView) findViewById(R.id.cursor);
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));
		// The limit equals the page count, so every page stays alive while switching tabs.
		viewPager.setOffscreenPageLimit(fragments.size());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// The cursor is one tab's share of the screen, for example 1080 px over 3 fragments gives
		// 360 px.
		setImageViewWidth(screenWidth / fragments.size());
	}

	@Override
	protected void addListeners() {
		radioGroup.setOnCheckedChangeListener(l);
		viewPager.setOnPageChangeListener(liser);
	}

	@Override
	protected void initData() {
	}

	private void translateAnimation(int count) {
		if (mWidth == 0)
			mWidth = screenWidth / fragments.size();
		// With 360 px tabs, moving from tab 0 to tab 2 slides from x 0 to x 720. currIndex is
		// updated so the next slide starts where this one ends, and fill-after keeps the cursor
		// there.
		Animation animation = new TranslateAnimation(mWidth * currIndex, mWidth * count, 0, 0);
		currIndex = count;
		animation.setFillAfter(true);
		animation.setDuration(300);
		tab_cursor.startAnimation(animation);
		setImageViewWidth(mWidth);
	}

	private void setImageViewWidth(int width) {
		// Layout params are reapplied only when the width differs from the current width.
		if (width != tab_cursor.getWidth()) {
			ViewGroup.LayoutParams laParams = tab_cursor.getLayoutParams();
			laParams.width = width;
			tab_cursor.setLayoutParams(laParams);
		}
	}

	@Override
	protected void initFragment() {
	}
}
