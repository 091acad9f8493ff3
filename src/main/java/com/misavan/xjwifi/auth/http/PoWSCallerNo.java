/*
 * Sends one HTTP POST or GET on the calling thread and returns a CimWSReturnJson instead of using
 * a callback. The static methods build an instance with the request type, response type, redirect
 * and cookie flags, then return run(). The POST path shares the DefaultHttpCookieStore handling
 * and the form building of PoWSCaller, and returns null on a non-200 status or an exception. The
 * GET path sets the client's redirect handling and records the Location of a 301 or 302. For a 200
 * it stores the joined body and can copy the first Set-Cookie. It returns an empty object for
 * other statuses and null only on an exception.
 */
package com.misavan.xjwifi.auth.http;

import com.misavan.jiebuy.data.net.http.httpclient.HttpClientHelper;
import com.misavan.jiebuy.uitl.AuthLog;
import com.misavan.xjwifi.auth.vo.CimWSReturnJson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class PoWSCallerNo {
	private Map<String, Object> wsParam;
	private CimWSReturnJson wsReturn;
	private String api;
	private int time = 10 * 1000; // 10 秒
	private int requstType = 0; // get or post
	private int responseType = 0; // json or str
	private boolean isSaveCookieStore = false; // 是否保存cookieStore
	private boolean isSetCookieStore = false; // 是 配置cookieStore
	/**
	 * Written to HANDLE_REDIRECTS on every GET. False lets a 301 or 302 reach httpGetClient, so
	 * its Location can be recorded.
	 */
	private boolean isREDIRECTS = true; // 是否处理重定向
	/**
	 * Read only on the GET path; true unless the six-argument constructor sets it.
	 */
	private boolean isGetJSESSIONID=true;
	/**
	 * @param responseType 没有这个参数就返回str
	 * @param requsetType  默认为post
	 * @param api   
	 * @param paramsMap
	 */
	public PoWSCallerNo(int responseType, int requsetType, String api, Map<String, Object> paramsMap) {
		wsParam = paramsMap;
		this.api = api;
		requstType = requsetType;// POST or GET
		this.responseType = responseType;
	}

	public PoWSCallerNo(int requsetType, String api, Map<String, Object> paramsMap) {
		wsParam = paramsMap;
		this.api = api;
		requstType = requsetType;
	}
	public PoWSCallerNo(int requsetType, String api, Map<String, Object> paramsMap, boolean isREDIRECTS) {
		wsParam = paramsMap;
		this.api = api;
		requstType = requsetType;
		this.isREDIRECTS = isREDIRECTS;
	}
	/**
	 * The only constructor that sets isGetJSESSIONID. The cookie-store flags take effect only on
	 * POST.
	 */
	public PoWSCallerNo(int requsetType, String api, Map<String, Object> paramsMap,boolean isSaveCookieStore,boolean isSetCookieStore,boolean isGetJSESSIONID) {
		wsParam = paramsMap;
		this.api = api;
		requstType = requsetType;
		this.isSaveCookieStore = isSaveCookieStore;
		this.isSetCookieStore = isSetCookieStore; 
		this.isGetJSESSIONID=isGetJSESSIONID;
	}
	
	/**
	 * Runs the request on the calling thread and returns its result. A requestType other than 0 or
	 * 1 returns null without sending anything.
	 */
	public CimWSReturnJson run() {
		if (requstType == 0) { // post
			return this.httpPostClient();
		} else if (requstType == 1) {
			return this.httpGetClient();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private CimWSReturnJson httpPostClient() {
		BufferedReader reader  = null; 
		HttpResponse response=null;
		// Cleared so that a second run on the same instance does not return the previous result.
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
			
			// The shared store is installed before execute and saved after it, so the saved store
			// includes cookies set by this response.
			response = httpclient.execute(request);
			//保存 默认的 cookie管理器
			if(this.isSaveCookieStore){// 是否保存cookieStore
				
				CookieStore cookieStore=httpclient.getCookieStore();
				DefaultHttpCookieStore.setCookieStore(cookieStore);
				
			}
			
			
			// A non-200 POST returns null. This POST path never reads Set-Cookie, whatever
			// isGetJSESSIONID holds.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
			    reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			    StringBuilder sb = new StringBuilder();
			    String line;
			    while ((line = reader.readLine()) != null) {
			        sb.append(line);
			    }
			    String result = sb.toString();
			    
				wsReturn = new CimWSReturnJson(result);
				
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
		}
		return wsReturn;
	}

	private HttpUriRequest postRequest(String url, Map<String, Object> params) {
		HttpPost httppost = null;
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		// A null map sends an empty form. A null value throws, and httpPostClient's catch turns
		// that into a null return.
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
			// A JSESSIONID entry goes out verbatim as the Cookie header, e.g. JSESSIONID=abc, and
			// is also sent as a form field.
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
	 * get 请求, 重定向时记录 Location
	 */
	@SuppressWarnings("deprecation")
	public CimWSReturnJson httpGetClient() {
		// Because the object starts non-null, a status that is neither 200 nor a handled redirect
		// returns an empty result; only an exception returns null.
		wsReturn=new CimWSReturnJson();//防止返回null
		try {
		    StringBuilder sb = new StringBuilder();
            HttpClient httpclient = HttpClientHelper.getHttpClient();
            // Both branches write the flag, so this request's choice replaces whatever value the
            // client's params held before.
            if(isREDIRECTS){
            	//允许跳转        	
            	HttpParams params = httpclient.getParams();   
            	params.setParameter(ClientPNames.HANDLE_REDIRECTS, true);
            }else{
            	//禁止跳转        	
            	HttpParams params = httpclient.getParams();   
            	params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
            }
            HttpUriRequest request = this.getRequest(api);
            HttpResponse response = httpclient.execute(request);
            
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 301 and 302 are handled as redirects. Other 3xx codes fall through and return
            // the empty result.
            if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY) {
            	// 获取重定向的网页  
            	Header[] hs = response.getHeaders("Location");
            	if (response.getEntity() != null) {
            		// Consuming the body releases the response's content before the headers are
            		// read.
            		response.getEntity().consumeContent();
            	}
            	// Each Location value overwrites the previous one, so headers "/a" then "/b" leave
            	// locationURl as "/b".
            	for (Header h : hs) {
            		AuthLog.d("call", "ChinaNet http://www.baidu.com result"+h.getName()+"--"+h.getValue());
            		String locationURl = h.getValue();
            		if(locationURl!=null){
            			wsReturn.setLocationURl(locationURl);
            		}
            	}
            	
            }else if (statusCode == HttpStatus.SC_OK) {  
                // 执行
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                try {
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                final String result = sb.toString();
                // The joined body is stored before any parsing. As on the POST path, readLine
                // drops line breaks.
                wsReturn.setResult(result);
                // As in PoWSCaller's POST: the first Set-Cookie header, cut at the first ';'.
                if(isGetJSESSIONID && response.getFirstHeader("Set-Cookie")!=null){
                	wsReturn.setJSESSIONID(response.getFirstHeader("Set-Cookie").getValue().split(";", 2)[0]);
                }
                if(wsReturn!=null){
                	if (wsReturn!=null && responseType==0 ) {
                		wsReturn.parseJson();
                	}    
                	if(reader!=null){
                		reader.close();
                	}
                }
                } finally {
                	// Closes the reader on every exit from the read, including when parseJson
                	// throws.
                	reader.close();
                }
            }
           
		} catch (Exception e) { 
            e.printStackTrace();
            // Replaces the empty object with null, so callers still have to check the result for
            // null.
            wsReturn = null;            
		}
		return wsReturn;
	}
	
	public static CimWSReturnJson callStr(String api, Map<String, Object> paramsMap) {
		PoWSCallerNo wsCaller = new PoWSCallerNo(1, 0, api, paramsMap);
		return wsCaller.run();
	}
	public static CimWSReturnJson call(String api, Map<String, Object> paramsMap) {
		// Unlike PoWSCaller.call, this adds no entries to the map: it is a plain POST whose body
		// is parsed as JSON.
		PoWSCallerNo wsCaller = new PoWSCallerNo(0, api, paramsMap);
		return wsCaller.run();
	}
	/**
	 * @param requestType  0:post    1:get
	 * @param paramsMap
	 */
	public static CimWSReturnJson call(int requestType, String api ,Map<String, Object> paramsMap) {
		PoWSCallerNo wsCaller = new PoWSCallerNo(requestType, api, paramsMap);
		return wsCaller.run();
	}

	public static CimWSReturnJson call(int requestType, String api ,Map<String, Object> paramsMap,boolean isSaveCookieStore,boolean isSetCookieStore) {
		// Passes isGetJSESSIONID as false, so a GET made through this overload never copies
		// Set-Cookie.
		PoWSCallerNo wsCaller = new PoWSCallerNo(requestType, api, paramsMap,isSaveCookieStore,isSetCookieStore,false);
		return wsCaller.run();
	}
	public static CimWSReturnJson notCallBack(int requestType, String api ,Map<String, Object> paramsMap) {
		// Identical to call(requestType, api, paramsMap); the result is simply returned.
		PoWSCallerNo wsCaller = new PoWSCallerNo(requestType, api, paramsMap);
		return wsCaller.run();
	}
	/**
	 * @param api
	 * @param paramsMap
	 */
	public static CimWSReturnJson callGetStr(String api, Map<String, Object> paramsMap) {
		// A GET that returns raw text, with redirects followed; paramsMap is not sent.
		PoWSCallerNo wsCaller = new PoWSCallerNo(1, 1, api, paramsMap);
		return wsCaller.run();
	}
	
	public static CimWSReturnJson callGetStrToJSESS(String api, Map<String, Object> paramsMap,boolean isGetJSESSIONID) {
		// A GET with JSON parsing, redirects followed and no cookie-store use. The flag decides
		// whether the first Set-Cookie is copied.
		PoWSCallerNo wsCaller = new PoWSCallerNo(1, api, paramsMap,false,false,isGetJSESSIONID);
		return wsCaller.run();
	}
	
	
	public static CimWSReturnJson callGetStr(String api, Map<String, Object> paramsMap,boolean isREDIRECTS) {
		// A GET with JSON parsing and Set-Cookie capture. The flag turns redirect following on or
		// off.
		PoWSCallerNo wsCaller = new PoWSCallerNo(1, api, paramsMap,isREDIRECTS);
		return wsCaller.run();
	}
	
	
	
}
