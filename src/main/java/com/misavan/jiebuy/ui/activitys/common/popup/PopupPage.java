/*
 * Contract for a popup page: it supplies the root View to display.
 */
package com.misavan.jiebuy.ui.activitys.common.popup;

import android.view.View;

public interface PopupPage {
	public View getView(); 
}
