/*
 * Stores and reads two strings, validateCode and prevWaveCode, in the private "codeRec"
 * preferences file; each getter returns an empty string until its setter has run.
 */
package com.misavan.jiebuy.data.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class CommSharse {

	/**
	 * commit() writes synchronously on the calling thread, so the value is persisted when this
	 * returns.
	 */
	public static void setvalidateCode(Context context, String val){
		SharedPreferences sp = context.getSharedPreferences("codeRec", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("validateCode", val);
		e.commit();
	}
	
	public static void setPrevWaveCode(Context context, String val){
		SharedPreferences sp = context.getSharedPreferences("codeRec", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("prevWaveCode", val);
		e.commit();
	}
	
	public static String getPrevWaveCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences("codeRec", Context.MODE_PRIVATE);
		return sp.getString("prevWaveCode", "");
	}

	public static String getValidateCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences("codeRec", Context.MODE_PRIVATE);
		return sp.getString("validateCode", "");
	}
}
