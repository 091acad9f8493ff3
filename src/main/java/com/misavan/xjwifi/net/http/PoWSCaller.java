/*
 * Runs one HTTP request per instance for a caller-supplied URL and parameter map, and passes the
 * outcome to an IWSCallBackJson. The static call methods build an instance with a request type (0
 * POST, 1 GET), a response type and cookie flags, then hand it to ThreadPoolUtils.submit, so the
 * result reaches the caller only through the callback. run() sends POST requests through Apache
 * HttpClient, which can share cookies through the static DefaultHttpCookieStore, and GET requests
 * through HttpURLConnection. Both paths reset wsReturn first, turn any exception into null,
 * release their connection and call the callback from finally.
 */
package com.misavan.xjwifi.net.http;

import com.misavan.xjwifi.vo.json.CimWSReturnJson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 *  功能：WebService的异步调用类，每个实例只执行一次请求
 */
public class PoWSCaller implements Runnable {

	private int time = 10000;//超时设置10秒
	private int requstType = 0;   // 0-post请求;1-get请求
	private int responseType = 0; //0 包装成json返回；1-直接返回json格式字符串
	private boolean isSaveCookieStore = false, isSetCookieStore = false; //保存cookieStorem,设置cookieStore

	/**
	 * callStr and callGetStr use this constructor with responseType 1, which keeps the body as a
	 * raw string and skips parseJson.
	 */
	private PoWSCaller(int responseType,int requsetType, String api, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		this.wsParam = paramsMap;
		this.callback = callback;
		this.api = api;
		this.requstType = requsetType;
		this.responseType = responseType;
	}

	/**
	 * Holds the outcome of the single request: null after an exception or a non-200 POST reply,
	 * otherwise built from the body.
	 */
	private CimWSReturnJson wsReturn;
	private Map<String, Object> wsParam;
	private IWSCallBackJson callback; // 回调
	private String api;

	@Override
	public void run() {
		//若调用成功，返回json对象，调用失败，返回null
		if(requstType == 0){
			httpPostClient();
		}else if(requstType == 1){
			httpGetClient();
		}
	}

	/**
	 * Leaves callback null, so the request still runs but its result is dropped.
	 */
	private PoWSCaller(int requsetType,String api, Map<String, Object> paramsMap) {
		this.wsParam = paramsMap;
		this.api = api;
		this.requstType = requsetType;
	}

	private PoWSCaller(int requsetType,String api, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		this.wsParam = paramsMap;
		this.callback = callback;
		this.api = api;
		this.requstType = requsetType;
	}

	private PoWSCaller(int requsetType, String api, Map<String, Object> paramsMap, boolean isSaveCookieStore,
                       boolean isSetCookieStore, IWSCallBackJson callback) {
		this.wsParam = paramsMap;
		this.callback = callback;
		this.api  = api;
		this.requstType = requsetType;
		this.isSaveCookieStore = isSaveCookieStore;
		this.isSetCookieStore = isSetCookieStore;
	}
	
	/**
	 * 执行post请求
	 */
	private void httpPostClient() {
		// Each request gets a new client with 10-second connect and read timeouts, and finally
		// shuts down its connection manager, so only cookies passed through DefaultHttpCookieStore
		// carry over between calls.
		wsReturn = null;
		HttpResponse httpResponse;
		DefaultHttpClient client = null;
		BufferedReader reader = null;
		try {
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicHttpParams, time);
			HttpConnectionParams.setSoTimeout(basicHttpParams, time);
			client = new DefaultHttpClient(basicHttpParams);
			HttpUriRequest postMethod = postRequest(api,wsParam);
			// The shared store is installed before execute so that its cookies go out with this
			// request. After execute, the client's store, which now holds any cookies the reply
			// set, is saved back for later calls.
			if(isSetCookieStore){
				CookieStore cookieStore = DefaultHttpCookieStore.getCookieStore();
				if(cookieStore != null){
					client.setCookieStore(cookieStore);
				}
			}
			httpResponse = client.execute(postMethod);
			if(isSaveCookieStore){
				CookieStore cookieStore = client.getCookieStore();
				DefaultHttpCookieStore.setCookieStore(cookieStore);
			}
			// Any status other than 200 leaves wsReturn null, so the callback gets null, the same
			// as on failure.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				StringBuilder builder = new StringBuilder();
				// readLine drops line breaks, so a body of "a\nb" is wrapped as "ab".
				for (String s = reader.readLine(); s != null; s = reader.readLine()) {
					builder.append(s);
				}
				String result = builder.toString();
				wsReturn = new CimWSReturnJson(result);
				if (wsReturn != null && responseType == 0){
					wsReturn.parseJson();
				}
			}
			if(reader != null){
				reader.close();
			}
		} catch (Exception e) {
			wsReturn = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			// Because this runs in finally, it fires once per POST: with the result on success and
			// with null after any exception.
			if (callback != null) {
				callback.callback(wsReturn);
			}
		}
	}
	
	/**
	 * Each map entry becomes a UTF-8 form field, in the map's iteration order. A null value throws
	 * NullPointerException here, and httpPostClient's catch turns that into a null result.
	 */
	private HttpUriRequest postRequest(String url, Map<String, Object> params) {
		HttpPost httppost = null;
		//请求参数集合
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();   
        if(params!=null){
			for (String key : params.keySet()) {
				listParams.add(new BasicNameValuePair(key, params.get(key).toString()));
			}
        }
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams,"UTF-8");
			httppost = new HttpPost(url);
			httppost.addHeader("charset", "UTF-8");     //避免乱码 
			httppost.setEntity(entity); 
		} catch (UnsupportedEncodingException e) {  
			e.getMessage();
		}  
		return httppost;
	}

	/**
	 * GET网络访问
	 */
	public void httpGetClient(){
		wsReturn = null;
		HttpURLConnection urlcon = null;
		BufferedReader reader = null;
		try {
			// The parameters go in the query string, as postRequest puts them in the form.
			StringBuilder url = new StringBuilder(api);
			if (wsParam != null) {
				for (String key : wsParam.keySet()) {
					// The first pair uses "?" only when api has none. For example, api "/p?k=0"
					// with a=1 and b="x y" becomes "/p?k=0&a=1&b=x+y".
					url.append(url.indexOf("?") < 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
							.append("=").append(URLEncoder.encode(wsParam.get(key).toString(), "UTF-8"));
				}
			}
			URL getUrl = new URL(url.toString());
			urlcon = (HttpURLConnection) getUrl.openConnection();
			urlcon.setConnectTimeout(time);
			urlcon.setReadTimeout(time);
			urlcon.connect();
			// getInputStream throws for error statuses such as 404, and the catch turns that into
			// null. This path decodes the body as UTF-8, while the POST path uses the platform
			// default charset.
			reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "utf-8"));
			StringBuilder builder = new StringBuilder();
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			String result = builder.toString();
			// The body is wrapped only when a callback exists, so a notCallBack GET sends the
			// request but builds no result.
			if (callback != null) {
				wsReturn = new CimWSReturnJson(result);
				if (wsReturn != null && responseType == 0){
					wsReturn.parseJson();
				}
				if (reader != null) {
					reader.close();
					urlcon.disconnect();
				}
			}
		} catch (Exception e) {
			wsReturn = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			if (urlcon != null) {
				urlcon.disconnect();
			}
			if (callback != null) {
				callback.callback(wsReturn);
			}
		}
	}

	/**
	 * post的ws请求，以双十成功字符串输出
	 * @param api
	 * @param funcName
	 * @param paramsMap
	 * @param callback
	 */
	public static void call(String api, String funcName, Map<String, Object> paramsMap,IWSCallBackJson callback) {
		// paramsMap is changed in place, so it must be non-null and mutable, and all its values
		// must be non-null.
		paramsMap.put("fn", funcName);
		PoWSCaller wsCaller = new PoWSCaller(0,api, paramsMap, callback);  //0-post请求
		ThreadPoolUtils.submit(wsCaller);
	}
	
	/**
	 *  post的ws请求，以双十成功字符串输出
	 * @param api
	 * @param paramsMap
	 * @param callback
	 */
	public static void callStr(String api, Map<String, Object> paramsMap,IWSCallBackJson callback) {
		paramsMap.put("json", true);
		paramsMap.put("noPrefix", true);
		// Uses responseType 1 with requestType 0, giving a POST whose body is passed back
		// unparsed.
		PoWSCaller wsCaller = new PoWSCaller(1,0,api, paramsMap, callback); //0-post请求;1-get请求
		ThreadPoolUtils.submit(wsCaller);
	}
	
	/**
	 * post的ws请求，以JSON字符串输出
	 * @param api
	 * @param paramsMap
	 * @param callback
	 */
	public static void call(String api,  Map<String, Object> paramsMap,IWSCallBackJson callback) {
		paramsMap.put("json", true);
		paramsMap.put("noPrefix", true);
		PoWSCaller wsCaller = new PoWSCaller(0,api, paramsMap, callback);//默认post请求
		ThreadPoolUtils.submit(wsCaller);
	}
	
	/**
	 * 指定请求方式情况下，以JSON字符串
	 * @param requestType 0 标识post请求；1 标识get请求
	 * @param api
	 * @param paramsMap
	 * @param callback
	 */
	public static void call(int requestType,String api,  Map<String, Object> paramsMap,IWSCallBackJson callback) {
		// Adds no keys to paramsMap and keeps responseType 0, so a successful body is parsed.
		PoWSCaller wsCaller = new PoWSCaller(requestType,api, paramsMap, callback);
		ThreadPoolUtils.submit(wsCaller);
	}

	/**
	 * 指定请求方式并可保存/设置cookieStore的ws请求，以JSON字符串输出
	 * @param api
	 * @param paramsMap
	 * @param callback
	 */
	public static void call(int requestType,String api,  Map<String, Object> paramsMap,
			boolean isSaveCookieStore,boolean isSetCookieStore,IWSCallBackJson callback) {
		// The cookie flags take effect only on the POST path; the GET path never reads them.
		PoWSCaller wsCaller = new PoWSCaller(requestType,api, paramsMap
				,isSaveCookieStore,isSetCookieStore,callback);
		ThreadPoolUtils.submit(wsCaller);
	}
	
	/**
	 * 不需要回调函数
	 * @param requestType
	 * @param api
	 * @param paramsMap
	 */
	public static void notCallBack(int requestType, String api,
			Map<String, Object> paramsMap) {
		// The request runs, but its outcome, including any failure, is not reported to anyone.
		PoWSCaller wsCaller = new PoWSCaller(requestType,api, paramsMap);
		ThreadPoolUtils.submit(wsCaller);
	}
	
	/**
	 *  get的ws请求，以双十成功字符串输出
	 * @param api
	 * @param paramsMap
	 * @param callback 
	 */
	public static void callGetStr(String api, Map<String, Object> paramsMap,IWSCallBackJson callback) {
		paramsMap.put("json", true);
		paramsMap.put("noPrefix", true);
		// Works like callStr but over GET, with the added keys sent as query parameters.
		PoWSCaller wsCaller = new PoWSCaller(1,1,api, paramsMap, callback); //0-post请求;1-get请求
		ThreadPoolUtils.submit(wsCaller);
	}
}
