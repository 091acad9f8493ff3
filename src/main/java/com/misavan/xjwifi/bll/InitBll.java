package com.misavan.xjwifi.bll;

import android.content.Context;

public class InitBll {
	private CommonBill commonBill;

	public InitBll(Context context) {
		commonBill = new CommonBill(context);
	}
	
	
	/**
	 * Clearing shared preferences is the whole initialization step.
	 */
	public void init(Context context) {
		commonBill.clearSharedPreferences(context);
	}
}
