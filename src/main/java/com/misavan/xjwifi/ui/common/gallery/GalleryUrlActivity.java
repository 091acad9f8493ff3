/*
 * Shows a swipeable gallery of images whose URLs come from the launching intent, opening at the
 * index the caller passed. Each URL becomes an ImageItem with empty second and third fields and is
 * paged by a UrlPagerAdapter inside a GalleryViewPager. The adapter's item-change listener writes
 * a one-based "current / total" counter into two text views.
 */
package com.misavan.xjwifi.ui.common.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.gallery.lib.BasePagerAdapter;
import com.misavan.xjwifi.ui.common.gallery.lib.GalleryViewPager;
import com.misavan.xjwifi.ui.common.gallery.lib.ImageItem;
import com.misavan.xjwifi.ui.common.gallery.lib.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryUrlActivity extends Activity{
	private String[] imageUrlArray;
	/**
	 * Stays 0 when there are no extras or the "currentIndex" key is absent.
	 */
	private int currentIndex=0;
	private GalleryViewPager mViewPager;
	private TextView textView1;
	private TextView textView3;
	private String text1;
    private String text3;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.callery);
		Bundle extras = getIntent().getExtras();
	        if(extras!=null){
	            // The caller must supply the URLs under "imgArray" and may give the start page
	            // under "currentIndex".
	            imageUrlArray = extras.getStringArray("imgArray");
	            currentIndex=extras.getInt("currentIndex",0);
	    }
        List<ImageItem> infos = new ArrayList<ImageItem>();
		// One page per URL, in array order: 5 URLs give pages 0 to 4.
		for(String url:imageUrlArray){
			infos.add(new ImageItem(url, "", ""));
		}
		UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(getApplicationContext(), infos);
		pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			@Override
			public void onItemChange(int currentPosition) {
				// The counter is one-based. For example, position 0 of 5 URLs shows "1" in
				// textView1 and "5" in textView3.
				text1=String.valueOf(currentPosition+1);
				text3=String.valueOf(imageUrlArray.length);
				textView1.setText(text1);
                textView3.setText(text3);
			}
		});
		mViewPager=(GalleryViewPager) findViewById(R.id.viewer);
		// ViewPager raises values below 1 to its default of 1, so neighbouring pages are still
		// kept.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(currentIndex);
		
		// The listener reads these fields when it runs, so they must be assigned before any
		// item-change call reaches it.
		textView1 = (TextView) findViewById(R.id.textView1);
        textView3 = (TextView) findViewById(R.id.textView3);
   }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
