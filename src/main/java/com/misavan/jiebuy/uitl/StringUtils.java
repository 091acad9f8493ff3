/*
 * Static helpers that turn values into strings, build query strings and show short toasts.
 */
package com.misavan.jiebuy.uitl;

import android.content.Context;
import android.widget.Toast;

import java.util.Map;

public class StringUtils {
	/**
	 * 转换Object为String
	 * 
	 * @param obj
	 * @return
	 */
	public static String parseString(Object obj) {
		String str = "";
		if (obj != null) {
			str = String.valueOf(obj);
		}
		return str;

	}

	/**
	 * 
	 * 获取URL
	 * 
	 * @param clickUrl
	 * @return
	 */
	public static String getUrl(String clickUrl, String sessionID,
			String loginId) {
		// For "a.html?x=1", which already has a '?', the result is
		// "a.html?x=1&sessionId=S&loginId=L"; without a '?' the parameters start with one. Values
		// are appended as given, with no URL encoding.
		String param = "sessionId=" + sessionID + "&loginId=" + loginId;
		if (clickUrl.indexOf("?") != -1) {
			clickUrl = clickUrl + "&" + param;
		} else {
			clickUrl = clickUrl + "?" + param;
		}
		return clickUrl;

	}

	/**
	 * 验证手机格式(仅校验长度为11位)
	 */
	public static boolean isMobile(String mobiles) {
		// A null argument throws NullPointerException.
		return mobiles.length() == 11;
	}
	
	public static void toast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The int overload takes a string resource id, which Toast resolves through the context.
	 */
	public static void toast(Context context, int msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断字符串是否为空(null或长度为0)
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 将参数Map拼成URL参数串,如 a=1&b=2
	 */
	public static String parseMapURLString(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Null values become empty strings through parseString, so {a=null} yields "a=".
				// Pair order follows the map's iteration order.
				sb.append(entry.getKey()).append("=").append(parseString(entry.getValue()));
			}
		}
		return sb.toString();
	}

}
