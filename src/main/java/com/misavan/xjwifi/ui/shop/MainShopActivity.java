/*
 * Activity whose onCreate only turns off the window title and sets no content view.
 */
package com.misavan.xjwifi.ui.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class MainShopActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	
}
