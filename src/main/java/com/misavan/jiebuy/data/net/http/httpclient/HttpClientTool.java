/*
 * Sends blocking HTTP GET and form-encoded POST requests through the shared client from
 * HttpClientHelper and returns the response body as one string. Both public methods read the body
 * only when the status is 200, so any other status gives an empty string rather than an exception.
 * The POST path goes through postRequest, which turns the parameter map into UTF-8 form pairs.
 * Failures while executing are rethrown to the caller, and the reader is closed in finally.
 */
package com.misavan.jiebuy.data.net.http.httpclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpClientTool {

	/**
	 * 使用HttpGet的方式请求参数
	 * @param url 接口url
	 */
	public String httpGetClient(String url) throws Exception {
		// Lines are appended without their line breaks, so a body of "a\nb" comes back as "ab".
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			HttpClient smsClient = HttpClientHelper.getHttpClient();
			HttpUriRequest request = new HttpGet(url);
			HttpResponse response = smsClient.execute(request);
			// Any status other than 200 skips reading, leaving sb empty, so the method returns "".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				br = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				
				String s = null;
				for (s = br.readLine(); s != null; s = br.readLine()) {
					sb.append(s);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			// br is non-null only when a 200 body was opened; a close failure is printed and
			// swallowed so it neither hides the text already read nor replaces an exception being
			// rethrown.
			if (br != null) {
				try {br.close();} catch (IOException e) {e.printStackTrace();}
			}
		}
		return sb.toString();
	}

	public String httpPostClient(String url, Map<String, Object> params)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			HttpClient smsClient = HttpClientHelper.getHttpClient();
			// The parameters travel in the request body as a form entity, not in the query string
			// of url.
			HttpUriRequest request = postRequest(url, params);
			HttpResponse response = smsClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				br = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));

				String s = null;
				for (s = br.readLine(); s != null; s = br.readLine()) {
					sb.append(s);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Builds the POST with the map's entries as application/x-www-form-urlencoded pairs in UTF-8.
	 * Entries with null values are dropped and other values are sent through toString, e.g. {"id":
	 * 5, "x": null} becomes id=5.
	 */
	private HttpUriRequest postRequest(String url, Map<String, Object> params) {
		HttpPost httppost = null;
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		// A null map gives an empty form body rather than an error.
		if (params != null) {
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object objParamValue = params.get(key);
				if (objParamValue != null) {
					String paramValue = objParamValue.toString();
					listParams.add(new BasicNameValuePair(key, paramValue));
				}
			}
		}
		try {
			// 必须设置下面这个Entitity。不然怎么装参数呀。
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams,
					"UTF-8");
			httppost = new HttpPost(url);
			// The header is literally named "charset"; the encoding of the body itself is set by
			// the entity above.
			httppost.addHeader("charset", HTTP.UTF_8);
			httppost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.getMessage();
		}
		return httppost;
	}

}
