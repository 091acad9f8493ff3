/*
 * Single-method callback through which ImgLoader hands over a downloaded bitmap.
 */
package com.misavan.xjwifi.ui.common.imagedown;

import android.graphics.Bitmap;

public interface ImgCallback {
	void refresh(Bitmap imgData);
}
