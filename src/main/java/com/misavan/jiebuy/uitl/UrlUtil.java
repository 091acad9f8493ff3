/*
 * Splits the query string of a URL into a map with lower-cased parameter names and values left as
 * written, not URL-decoded.
 */
package com.misavan.jiebuy.uitl;

import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

	/**
	 * 解析URL中"?"后的参数, 参数名转为小写; 如 http://a/b.html?shopId=5 得到 {shopid=5}
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		if (url == null) {
			return mapRequest;
		}
		int index = url.indexOf('?');
		if (index == -1) {
			return mapRequest;
		}
		// Everything after the first '?' is split on '&'. A later duplicate name overwrites an
		// earlier one, and names that differ only in case collide.
		String[] params = url.substring(index + 1).trim().split("&");
		for (String param : params) {
			int eq = param.indexOf('=');
			// A pair whose first '=' is not after at least one character, such as "flag" or "=5",
			// is kept whole as the name with an empty value.
			if (eq > 0) {
				mapRequest.put(param.substring(0, eq).toLowerCase(), param.substring(eq + 1));
			} else if (param.length() > 0) {
				mapRequest.put(param.toLowerCase(), "");
			}
		}
		return mapRequest;
	}
}
