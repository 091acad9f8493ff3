/*
 * Holds one authentication response: the raw text, a JSONObject built from it only by parseJson,
 * and a redirect location and JSESSIONID set separately through their setters.
 */
package com.misavan.xjwifi.auth.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证请求的返回：原始文本、解析后的JSON、重定向地址和会话cookie。
 */
public class CimWSReturnJson {

	private String result;
	private JSONObject jsonObject;
	private String locationURl;
	private String JSESSIONID;

	public CimWSReturnJson() {
	}

	public CimWSReturnJson(String result) {
		this.result = result;
	}

	/**
	 * Parses result as a JSON object. Text that is not JSON leaves jsonObject null.
	 */
	public void parseJson() {
		// getJsonObject stays null until this succeeds. Running it again after setResult replaces
		// the object, but a failed parse keeps whatever object was there before.
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public String getLocationURl() {
		return locationURl;
	}

	public void setLocationURl(String locationURl) {
		this.locationURl = locationURl;
	}

	public String getJSESSIONID() {
		return JSESSIONID;
	}

	public void setJSESSIONID(String JSESSIONID) {
		this.JSESSIONID = JSESSIONID;
	}
}
