/*
 * Runs one HTTP POST or GET against api on a ThreadPoolUtils thread and hands the outcome to an
 * IWSCallBackJson. The static methods pick the request type, the response type and the cookie
 * flags, may add entries to the caller's map, and submit the Runnable. run() sends the request to
 * httpPostClient or httpGetClient. On the POST path the shared DefaultHttpCookieStore can be
 * installed before the request and replaced after it. A 200 body is joined into one string,
 * wrapped in a CimWSReturnJson and parsed as JSON when responseType is 0. The callback fires from
 * a finally block.
 */
package com.misavan.xjwifi.auth.http;

import com.misavan.jiebuy.data.net.http.httpclient.HttpClientHelper;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class PoWSCaller implements Runnable {
	/**
	 * Form fields for POST; each value is sent as its toString() text. GET requests never read
	 * this map.
	 */
	private Map<String, Object> wsParam;
	private IWSCallBackJson callback;
	/**
	 * Reset to null at the start of each request, so a failure hands the callback null rather than
	 * an earlier result.
	 */
	private CimWSReturnJson wsReturn;
	private String api;
	/**
	 * 0 sends a POST and 1 a GET; for any other value run() does nothing and no callback fires.
	 */
	private int requstType = 0; // get or post
	/**
	 * 0 means the body is parsed with parseJson(); any other value keeps only the raw text.
	 * Constructors without this argument leave it at 0.
	 */
	private int responseType = 0; // json or str
	/**
	 * When true, the client's cookie store is published to DefaultHttpCookieStore after the POST
	 * executes.
	 */
	private boolean isSaveCookieStore = false; // 是否保存cookieStore
	/**
	 * When true and a store has been saved, that shared store is put on the client before the POST
	 * executes.
	 */
	private boolean isSetCookieStore = false; // 是  配置cookieStore
	/**
	 * No constructor changes this, so every successful POST here copies the first Set-Cookie into
	 * the result.
	 */
	private boolean isGetJSESSIONID=true;
	/**
	 * @param responseType 没有这个参数就返回str
	 * @param requsetType  默认为post
	 * @param api   
	 * @param paramsMap
	 * @param callback
	 */
	private PoWSCaller(int responseType, int requsetType, String api, Map<String, Object> paramsMap,
			IWSCallBackJson callback) {
		wsParam = paramsMap;
		this.callback = callback;
		this.api = api;
		requstType = requsetType;// POST or GET
		this.responseType = responseType;
	}

	/**
	 * Used only by notCallBack: the request runs and its result is dropped.
	 */
	private PoWSCaller(int requsetType, String api, Map<String, Object> paramsMap) {
		wsParam = paramsMap;
		this.api = api;
		requstType = requsetType;
	}

	private PoWSCaller(int requsetType, String api, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		wsParam = paramsMap;
		this.callback = callback;
		this.api = api;
		requstType = requsetType;
	}
	private PoWSCaller(int requsetType, String api, Map<String, Object> paramsMap, boolean isSaveCookieStore,boolean isSetCookieStore, IWSCallBackJson callback) {
		wsParam = paramsMap;
		this.callback = callback;
		this.api = api;
		requstType = requsetType;
		this.isSaveCookieStore = isSaveCookieStore;
		this.isSetCookieStore = isSetCookieStore;
	}

	@Override
	public void run() {
		if (requstType == 0) { // post
			this.httpPostClient();
		} else if (requstType == 1) {
			this.httpGetClient();
		}
	}

	@SuppressWarnings("deprecation")
	private void httpPostClient() {
		BufferedReader reader  = null; 
		HttpResponse response=null;
		wsReturn = null;
		try {
		    DefaultHttpClient httpclient = (DefaultHttpClient) HttpClientHelper.getHttpClient();
		   
			HttpUriRequest request = this.postRequest(api, wsParam);
			
			//到默认的 cookie管理器
			if(this.isSetCookieStore){	// 配置cookieStore
				CookieStore cookieStore=DefaultHttpCookieStore.getCookieStore();
				if(cookieStore!=null){
					httpclient.setCookieStore(cookieStore);
				}
			}
			
			
			// Installing the store has to come before execute so that stored cookies go out with
			// this request. Saving has to come after it so that cookies set by the response are
			// included.
			response = httpclient.execute(request);
			//保存 默认的 cookie管理器
			if(this.isSaveCookieStore){// 是否保存cookieStore
				
				CookieStore cookieStore=httpclient.getCookieStore();
				DefaultHttpCookieStore.setCookieStore(cookieStore);
				
			}
			
			
			// For any non-200 status wsReturn stays null, so the callback receives null, just as
			// it does after an exception.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
			    reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			    StringBuilder sb = new StringBuilder();
			    String line;
			    // readLine drops line breaks, so a body "a\nb" is joined as "ab".
			    while ((line = reader.readLine()) != null) {
			        sb.append(line);
			    }
			    String result = sb.toString();
			    
				wsReturn = new CimWSReturnJson(result);
				if(isGetJSESSIONID){
					// Only the first Set-Cookie header is used, cut at the first ';'. For example,
					// "JSESSIONID=abc; Path=/" gives "JSESSIONID=abc". A header with no ';' is kept
					// whole.
					String sessionId=response.getFirstHeader("Set-Cookie")!=null?response.getFirstHeader("Set-Cookie").getValue():null;
					if(sessionId!=null){
						String JSESSIONID=sessionId.split(";", 2)[0];
						wsReturn.setJSESSIONID(JSESSIONID);
					}
				}
				//转换 CimWSReturnJson
				if (wsReturn!=null && responseType==0 ) {
					wsReturn.parseJson();
				}
			}  
			if(reader!=null){
				reader.close();
			}
		} catch (Exception e) {  
			e.printStackTrace();
			wsReturn = null;
			
		}finally{
			if(reader!=null){
				try { reader.close(); } catch (Exception ignored) { }
			}
			// Runs on every path, so any callback fires exactly once, with null after any
			// exception.
			if(callback!=null){
				callback.callback(wsReturn);
			}
		}
	}

	private HttpUriRequest postRequest(String url, Map<String, Object> params) {
		HttpPost httppost = null;
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		// A null map sends an empty form. A null value throws here, and httpPostClient's catch
		// turns that into a null result.
		if (params != null) {
			for (String name : params.keySet()) {
				listParams.add(new BasicNameValuePair(name, params.get(name).toString()));
			}
		}
		UrlEncodedFormEntity entity;
		try {
			entity = new UrlEncodedFormEntity(listParams, HTTP.UTF_8);
			httppost = new HttpPost(url);
			httppost.addHeader("charset", HTTP.UTF_8);
			// A JSESSIONID entry is also sent verbatim as the Cookie header, so it must be in the
			// name=value form that httpPostClient stores through setJSESSIONID, e.g.
			// JSESSIONID=abc. The same entry is still sent as a form field.
			if(params!=null && params.get("JSESSIONID")!=null){
				httppost.addHeader("Cookie", params.get("JSESSIONID").toString());
			}
			httppost.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.getMessage();
		}
		return httppost;
	}

	/**
	 * httpGetClient 的 get 请求
	 */
	private HttpUriRequest getRequest(String url ){
        final HttpGet request = new HttpGet(url);
		return request;
	}
	
	/**
	 * get 请求, 非 200 时以空结果回调
	 */
	@SuppressWarnings("deprecation")
	public void httpGetClient() {
		BufferedReader reader  = null;  
		wsReturn = null;
		try {
		    StringBuilder sb = new StringBuilder();
		    HttpClient httpclient = HttpClientHelper.getHttpClient();
			HttpUriRequest request = this.getRequest(api);
			// Only api is requested and wsParam is not appended, so entries that callGetStr adds
			// to the map never reach the server.
			HttpResponse response = httpclient.execute(request);
			
			
            // 执行
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            // On a non-200 status sb stays empty, so with a callback the result is built from ""
            // rather than being null.
            final String result = sb.toString();
            // Without a callback wsReturn stays null, and the finally block skips the callback
            // anyway.
            if(callback!=null){
            	 wsReturn = new CimWSReturnJson(result);
					//转换 CimWSReturnJson
					if (wsReturn!=null && responseType==0 ) {
						wsReturn.parseJson();
					}    
					if(reader!=null){
						reader.close();
					}
            }
           
		} catch (Exception e) { 
            // The exception is not printed on this path; the callback still runs with null.
            wsReturn = null;            
		}finally{
			if(reader!=null){
				try { reader.close(); } catch (Exception ignored) { }
			}
			if(callback!=null){
				callback.callback(wsReturn);
			}
			
		}
	}
	
	public static void call(String api,String funcName ,Map<String, Object> paramsMap, IWSCallBackJson callback) {
		// Adds "fn" to the caller's map, so the map must be non-null and mutable, and the caller
		// sees the new key. The request is a POST whose body is parsed as JSON.
		paramsMap.put("fn", funcName);
		PoWSCaller wsCaller = new PoWSCaller(0, api, paramsMap, callback);
		// The request and the callback run on a ThreadPoolUtils thread, not on the caller's
		// thread.
		ThreadPoolUtils.submit(wsCaller);
	}

	public static void callStr(String api, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		paramsMap.put("json", true);
		paramsMap.put("noPrefix", true);
		// Arguments (1, 0) mean responseType 1 and requestType 0: a POST whose raw body is not
		// parsed as JSON.
		PoWSCaller wsCaller = new PoWSCaller(1, 0, api, paramsMap, callback);
		ThreadPoolUtils.submit(wsCaller);
	}
	
	public static void call(String api, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		paramsMap.put("json", true);
		paramsMap.put("noPrefix", true);
		// Same entries as callStr, but through the constructor that leaves responseType at 0, so
		// the body is parsed as JSON.
		PoWSCaller wsCaller = new PoWSCaller(0, api, paramsMap, callback);
		ThreadPoolUtils.submit(wsCaller);
	}
	
	/**
	 * @param requestType  0:post    1:get
	 * @param paramsMap
	 */
	public static void call(int requestType, String api ,Map<String, Object> paramsMap, IWSCallBackJson callback) {
		PoWSCaller wsCaller = new PoWSCaller(requestType, api, paramsMap, callback);
		ThreadPoolUtils.submit(wsCaller);
	}
	/**
	 * The cookie flags are read only by httpPostClient; with requestType 1 they have no effect.
	 */
	public static void call(int requestType, String api ,Map<String, Object> paramsMap,boolean isSaveCookieStore,boolean isSetCookieStore, IWSCallBackJson callback) {
		PoWSCaller wsCaller = new PoWSCaller(requestType, api, paramsMap,isSaveCookieStore,isSetCookieStore, callback);
		ThreadPoolUtils.submit(wsCaller);
	}
	public static void notCallBack(int requestType, String api ,Map<String, Object> paramsMap) {
		PoWSCaller wsCaller = new PoWSCaller(requestType, api, paramsMap);
		ThreadPoolUtils.submit(wsCaller);
	}
	/**
	 * @param api
	 * @param paramsMap
	 * @param callback
	 */
	public static void callGetStr(String api, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		paramsMap.put("json", true);
		paramsMap.put("noPrefix", true);
		// A GET that returns unparsed text. The two entries added above are not sent, because the
		// GET path ignores wsParam.
		PoWSCaller wsCaller = new PoWSCaller(1, 1, api, paramsMap, callback);
		ThreadPoolUtils.submit(wsCaller);
	}
	
	
	
	
	
}
