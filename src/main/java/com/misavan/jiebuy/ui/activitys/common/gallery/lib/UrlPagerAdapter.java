package com.misavan.jiebuy.ui.activitys.common.gallery.lib;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that load their image from its url (UrlTouchImageBreakView). The current page's image
 * view is handed to a GalleryViewPager, which asks it whether a drag may turn the page.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<ImageItem> resources) {
		super(context, resources);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (container instanceof GalleryViewPager) {
			((GalleryViewPager) container).mCurrentView = ((UrlTouchImageBreakView) object).getImageView();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		UrlTouchImageBreakView iv = new UrlTouchImageBreakView(mContext);
		iv.setImageUrl(mResources.get(position).getImageUrl());
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		collection.addView(iv, 0);
		iv.downPic();
		return iv;
	}
}
