/*
 * Converts dp to pixels by scaling with the display density, adding 0.5 and then truncating. For
 * example, 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, so the result is 5.
 */
package com.misavan.jiebuy.uitl;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

	/**
	 * dp 转像素（四舍五入）
	 */
	public static int dpToPxInt(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
