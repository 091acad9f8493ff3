/*
 * Full-screen, swipeable viewer for a list of image URLs passed in the launching intent.
 * BaseActivity receives the layout in onCreate and, going by the overrides, calls init,
 * buildConvertView and buildData. buildData needs the views that buildConvertView looked up. Each
 * URL becomes an ImageItem for a UrlPagerAdapter, and the adapter's item-change callback writes a
 * "position / total" counter into two text views.
 */
package com.misavan.jiebuy.ui.activitys.common.gallery;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.gallery.lib.BasePagerAdapter;
import com.misavan.jiebuy.ui.activitys.common.gallery.lib.GalleryViewPager;
import com.misavan.jiebuy.ui.activitys.common.gallery.lib.ImageItem;
import com.misavan.jiebuy.ui.activitys.common.gallery.lib.UrlPagerAdapter;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryUrlActivity extends BaseActivity  {

	private GalleryViewPager mViewPager;
	private UrlPagerAdapter pagerAdapter;
	private  String[] imageUrlArray;
	private TextView textView1;
	private TextView textView3;
	private String text1;
	private String text3;
	/**
	 * Page to open first; stays 0 unless the intent supplies "currentIndex".
	 */
	private int currentIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.callery);

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void init() {
		isShowTitle=false;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void buildConvertView() {
		mViewPager=(GalleryViewPager)findViewById(R.id.viewer);
		textView1 = (TextView)findViewById(R.id.textView1);
		textView3 = (TextView) findViewById(R.id.textView3);
	}

	@Override
	protected void buildListeners() {

	}

	@Override
	protected void buildData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			imageUrlArray = bundle.getStringArray("imgArray");
			// The extras "imgArray" and "currentIndex" are the contract with callers; the index
			// defaults to 0 when absent.
			currentIndex = bundle.getInt("currentIndex",0);
		}
		List<ImageItem> imageItems = new ArrayList<ImageItem>();
		for (String url : imageUrlArray){
			// Only the URL is used; the two other ImageItem fields are given empty strings.
			imageItems.add(new ImageItem(url, "", ""));
		}
		pagerAdapter = new UrlPagerAdapter(getApplicationContext(), imageItems);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
				// The counter is 1-based: landing on position 2 of a five-URL array shows "3" and
				// "5".
				text1 = String.valueOf(currentPosition + 1);
				text3 = String.valueOf(imageUrlArray.length);
				textView1.setText(text1);
				textView3.setText(text3);
			}
		});
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(pagerAdapter);
		// Set after the adapter is attached, so the pager can jump straight to the requested page.
		mViewPager.setCurrentItem(currentIndex);
	}



}
