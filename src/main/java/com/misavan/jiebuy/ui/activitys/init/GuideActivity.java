/*
 * Shows guide images in a ViewPager with one dot per page, and on the last page offers buttons
 * that leave the guide. init reads redirectActivity, and buildData builds the pages and dots and
 * hides registration when that value is "MainActivity". selectPage runs first for page 0 and then
 * on every page change, keeping the dots and the bottom bar in step with the current page. Each
 * button starts the next screen and then finishes this one.
 */
package com.misavan.jiebuy.ui.activitys.init;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlatec.demo.adapter.ViewPagerAdapter;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.jiebuy.ui.activitys.login.RegisterActivity;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次进入的引导页。最后一页显示注册/登录按钮；登录按钮按 "redirectActivity" 跳转，
 * 与AdGuideActivity相同。首次进入标记由MainFragmentActivity保存。
 */
public class GuideActivity extends BaseActivity {
	/**
	 * The page count and which page counts as last both come from this array's length.
	 */
	private int[] guideImgs = { R.drawable.welcome_ad1_fw, R.drawable.welcome_ad2_fw,
			R.drawable.welcome_ad3_fw, R.drawable.welcome_ad4_fw };
	private ViewPager guide_viewpager;
	private LinearLayout guide_viewgroup;
	private View bot_layout;
	private Button register_btn;
	private Button login_btn;
	private String redirectActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_guide);
	}

	@Override
	protected void init() {
		super.init();
		// The guide shows neither back button nor title bar.
		isShowBack = false;
		isShowTitle = false;
		redirectActivity = getIntent().getStringExtra("redirectActivity");
	}

	@Override
	protected void buildConvertView() {
		guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
		guide_viewgroup = (LinearLayout) findViewById(R.id.guide_viewgroup);
		bot_layout = findViewById(R.id.bot_layout);
		register_btn = (Button) findViewById(R.id.register_btn);
		login_btn = (Button) findViewById(R.id.login_btn);
	}

	@Override
	protected void buildData() {
		LayoutInflater inflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < guideImgs.length; i++) {
			View view = inflater.inflate(R.layout.item_guide_image, null);
			((ImageView) view.findViewById(R.id.guide_img)).setImageResource(guideImgs[i]);
			views.add(view);
			// One dot is added per page, so dot i matches page i, which selectPage relies on.
			guide_viewgroup.addView(inflater.inflate(R.layout.layout_dot, null));
		}
		guide_viewpager.setAdapter(new ViewPagerAdapter(views));
		// 已自动登录时只需进入首页，不再提供注册
		if ("MainActivity".equals(redirectActivity)) {
			register_btn.setVisibility(View.GONE);
		}
		// ViewPager does not call onPageSelected for the page first shown, so page 0 is selected
		// by hand.
		selectPage(0);
	}

	@Override
	protected void buildListeners() {
		register_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		guide_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}
		});
	}

	/**
	 * 选中当前页的圆点；最后一页显示底部按钮
	 */
	private void selectPage(int position) {
		for (int i = 0; i < guide_viewgroup.getChildCount(); i++) {
			guide_viewgroup.getChildAt(i).setSelected(i == position);
		}
		// Example: with four images, only position 3 shows the buttons.
		bot_layout.setVisibility(position == guideImgs.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn:
			StartActivityUtils.startActivity(this, RegisterActivity.class);
			// The guide is finished so that Back does not return to it.
			finish();
			break;
		case R.id.login_btn:
			// Same routing as AdGuideActivity: "MainActivity" opens the main screen, any other
			// or missing value opens login.
			if ("MainActivity".equals(redirectActivity)) {
				StartActivityUtils.startActivity(this, MainFragmentActivity.class);
			} else {
				StartActivityUtils.startActivity(this, LoginActivity.class);
			}
			finish();
			break;
		}
	}
}
