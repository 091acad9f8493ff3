package com.misavan.jiebuy.ui.activitys.common.imagedown;

import android.graphics.Bitmap;

/**
 *    部件加载回调 <br>
 */
public interface ImgCallback {
	
	/**
	 * 加载回调
	 * @param bitmap
	 */
	public void refresh(Bitmap bitmap);
}
