/*
 * Holds one CommonBill, and init passes the given context to its clearSharedPreferences.
 */
package com.misavan.xjwifi.bll;

import android.content.Context;

import com.misavan.jiebuy.bl.bill.CommonBill;

public class InitBll {
	private CommonBill commonBill;

	public InitBll(Context context) {
		commonBill = new CommonBill();
	}
	
	
	public void init(Context context) {
		commonBill.clearSharedPreferences(context);
	}
}
