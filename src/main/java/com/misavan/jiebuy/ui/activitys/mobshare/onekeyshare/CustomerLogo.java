/*
 * Holds one extra share logo: its normal and greyed images, its label and its click listener. All
 * fields are public and unset until a caller fills them.
 */
package com.misavan.jiebuy.ui.activitys.mobshare.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {

	/** logo的展示图片 */
	public Bitmap enableLogo;

	/** logo的灰色展示图片 */
	public Bitmap disableLogo;

	/** logo的标签 */
	public String label;

	/** logo点击事件监听器 */

	public View.OnClickListener listener;
}
