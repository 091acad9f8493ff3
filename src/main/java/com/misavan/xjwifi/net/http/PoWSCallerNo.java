/*
 * Performs one blocking HTTP request and returns its outcome directly, with no callback. Each
 * static method builds an instance with a request type, a response type, cookie flags or a
 * redirect flag, then calls run(). run() picks the POST path, which sends form parameters through
 * Apache HttpClient with optional cookie sharing through DefaultHttpCookieStore, or the GET path,
 * which fetches api with configurable redirect handling. Each path creates its own client and
 * shuts it down before returning, and an exception yields null. On a non-200 reply, POST returns
 * null, while GET returns an object that may hold only a Location value or nothing.
 */
package com.misavan.xjwifi.net.http;

import com.misavan.xjwifi.util.AuthLog;
import com.misavan.xjwifi.vo.json.CimWSReturnJson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 功能: Http的工具类，只有同步方法
 */
public class PoWSCallerNo{

    private int time = 10000;//超时设置10秒
    private int requstType = 0;   // 0-post请求;1-get请求
    private int responseType = 0; //0 包装成json返回；1-直接返回json格式字符串
    private boolean isSaveCookieStore = false, isSetCookieStore = false; //保存cookieStorem,设置cookieStore
    /**
     * Only the GET path reads this flag. When it is false, 301 and 302 replies reach
     * httpGetClient, so their Location header can be captured.
     */
    private boolean isREDIRECTS = true;  //true 默认自动重定向；false 禁止自动重定向

    /**
     * responseType 1 keeps a 200 body unparsed.
     */
    private PoWSCallerNo(int responseType,int requsetType, String api, Map<String, Object> paramsMap) {
        this.wsParam = paramsMap;
        this.api = api;
        this.requstType = requsetType;
        this.responseType = responseType;
    }

    private PoWSCallerNo(int requsetType,String api, Map<String, Object> paramsMap) {
        this.wsParam = paramsMap;
        this.api = api;
        this.requstType = requsetType;
    }

    /**
     * @param requsetType
     * @param api
     * @param paramsMap
     * @param REDIRECTS true 默认自动重定向；false 禁止自动重定向
     */
    private PoWSCallerNo(int requsetType, String api, Map<String, Object> paramsMap,
                         boolean REDIRECTS) {
        this.wsParam = paramsMap;
        this.api = api;
        this.requstType = requsetType;
        this.isREDIRECTS = REDIRECTS;
    }

    private PoWSCallerNo(int requsetType, String api, Map<String, Object> paramsMap,
                         boolean isSaveCookieStore, boolean isSetCookieStore) {
        this.wsParam = paramsMap;
        this.api  = api;
        this.requstType = requsetType;
        this.isSaveCookieStore = isSaveCookieStore;
        this.isSetCookieStore = isSetCookieStore;
    }

    /**
     * Reset at the start of each path and returned by it.
     */
    private CimWSReturnJson wsReturn;
    private Map<String, Object> wsParam;
    private String api;

    //若调用成功，返回json对象，调用失败，返回null
    public CimWSReturnJson run() {
        // A requstType other than 0 or 1 returns null without sending any request.
        return requstType == 0 ? httpPostClient()
                : (requstType == 1 ? httpGetClient() : null);
    }

    /**
     * 执行post请求
     */
    private CimWSReturnJson httpPostClient() {
        // Follows the same steps as the asynchronous caller's POST: 10-second timeouts, cookies
        // loaded before execute and saved after it, and the body read only on status 200. Any
        // other status or an exception returns null.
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
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // The entity is decoded with the platform default charset, and readLine drops line
                // breaks, so "a\nb" becomes "ab".
                reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();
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
                } catch (Exception ignored) {
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return wsReturn;
    }

    /**
     * Map entries become UTF-8 form fields in iteration order. A null value throws
     * NullPointerException, which httpPostClient turns into a null result.
     */
    private HttpUriRequest postRequest(String url, Map<String, Object> params) {
        HttpPost httppost = null;
        //请求参数集合
        List<NameValuePair> listParams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (String key : params.keySet()) {
                listParams.add(new BasicNameValuePair(key, params.get(key).toString()));
            }
        }
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams, "UTF-8");
            httppost = new HttpPost(url);
            httppost.addHeader("charset", "UTF-8");     //避免乱码
            httppost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
        return httppost;
    }

    private HttpUriRequest getRequest(String url) {
        // The request URL is exactly api, so any query parameters must already be part of it.
        HttpGet request = new HttpGet(url);
        return request;
    }

    /**
     * GET
     */
    public CimWSReturnJson httpGetClient(){
        // Starts from an empty CimWSReturnJson rather than null. A status other than 200, 301 or
        // 302 therefore returns that empty object, while an exception still returns null.
        wsReturn = new CimWSReturnJson();
        HttpClient client = null;
        BufferedReader reader = null;
        try {
            StringBuilder builder = new StringBuilder();
            // The client is built with default parameters, so the 10-second time field does not
            // apply to GET requests.
            client = new DefaultHttpClient();
            //按isREDIRECTS设置是否自动处理重定向
            if (isREDIRECTS) {
                HttpParams params1 = client.getParams();
                // With this switch on, HttpClient follows redirects for GET, and the final reply
                // is the one whose status is checked below.
                params1.setParameter("http.protocol.handle-redirects", true);
            }else{
                HttpParams params2 = client.getParams();
                params2.setParameter("http.protocol.handle-redirects", false);
            }
            HttpUriRequest postMethod = getRequest(api);
            HttpResponse httpResponse = client.execute(postMethod);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // This branch is reached mainly when redirects are disabled. Every Location header is
            // stored in turn, so with several headers the last non-null value remains.
            if (statusCode == 301 || statusCode == 302) {
                Header[] hs = httpResponse.getHeaders("Location");
                for (Header h : hs) {
                    AuthLog.d("call", "ChinaNet http://www.baidu.com result" + h.getName() + "--" + h.getValue());
                    String locationURl = h.getValue();
                    if (locationURl != null) {
                        wsReturn.setLocationURl(locationURl);
                    }
                }
            }else if (statusCode == 200) {
				reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    builder.append(s);
                }
                String result = builder.toString();
                // The raw body is stored first, and parseJson runs only when responseType is 0, so
                // callGetStr gets the string unparsed.
                wsReturn.setResult(result);
                if (wsReturn != null && responseType == 0){
                    wsReturn.parseJson();
                }
                if(reader != null){
                    reader.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wsReturn = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return wsReturn;
    }

    /**
     * post的ws请求，以双十成功字符串输出
     * @param api
     * @param funcName
     * @param paramsMap
     */
    public static CimWSReturnJson CimWSReturnJson(String api, String funcName, Map<String, Object> paramsMap) {
        // Puts funcName under "fn" before a parsed POST; paramsMap must be non-null and mutable.
        paramsMap.put("fn", funcName);
        PoWSCallerNo wsCaller = new PoWSCallerNo(0,api, paramsMap);  //0-post请求
        return wsCaller.run();
    }

    /**
     *  post的ws请求，以双十成功字符串输出
     * @param api
     * @param paramsMap
     * */
    public static CimWSReturnJson callStr(String api, Map<String, Object> paramsMap) {
        paramsMap.put("json", true);
        paramsMap.put("noPrefix", true);
        // Uses responseType 1 with requestType 0, giving a POST whose body is returned unparsed.
        PoWSCallerNo wsCaller = new PoWSCallerNo(1,0,api, paramsMap); //0-post请求;1-get请求
        return wsCaller.run();
    }

    /**
     * post的ws请求，以JSON字符串输出
     * @param api
     * @param paramsMap
     */
    public static CimWSReturnJson call(String api,  Map<String, Object> paramsMap) {
        paramsMap.put("json", true);
        paramsMap.put("noPrefix", true);
        PoWSCallerNo wsCaller = new PoWSCallerNo(0,api, paramsMap);//默认post请求
        return wsCaller.run();
    }

    /**
     * 指定请求方式情况下，以JSON字符串
     * @param requestType 0 标识post请求；1 标识get请求
     * @param api
     * @param paramsMap
     */
    public static CimWSReturnJson call(int requestType,String api,  Map<String, Object> paramsMap) {
        // Adds no keys and keeps responseType 0, so a 200 body is parsed.
        PoWSCallerNo wsCaller = new PoWSCallerNo(requestType,api, paramsMap);
        return wsCaller.run();
    }

    /**
     * 指定请求方式并可保存/设置cookieStore的ws请求，以JSON字符串输出
     * @param api
     * @param paramsMap
     */
    public static CimWSReturnJson call(int requestType,String api,  Map<String, Object> paramsMap,
                                       boolean isSaveCookieStore,boolean isSetCookieStore) {
        // The cookie flags matter only for requestType 0, because the GET path never reads them.
        PoWSCallerNo wsCaller = new PoWSCallerNo(requestType,api, paramsMap
                ,isSaveCookieStore,isSetCookieStore);
        return wsCaller.run();
    }

    /**
     * 不需要回调函数
     * @param requestType
     * @param api
     * @param paramsMap
     */
    public static CimWSReturnJson notCallBack(int requestType, String api, Map<String, Object> paramsMap) {
        // Builds the same instance as call(int, String, Map) and returns its result.
        PoWSCallerNo wsCaller = new PoWSCallerNo(requestType,api, paramsMap);
        return wsCaller.run();
    }

    /**
     *  get的ws请求，以双十成功字符串输出
     * @param api
     * @param paramsMap
     */
    public static CimWSReturnJson callGetStr(String api, Map<String, Object> paramsMap)  {
        paramsMap.put("json", true);
        paramsMap.put("noPrefix", true);
        // Uses responseType 1 with a GET, so a 200 body is returned unparsed and redirects are
        // followed by default.
        PoWSCallerNo wsCaller = new PoWSCallerNo(1,1,api, paramsMap); //0-post请求;1-get请求
        return wsCaller.run();
    }

    public static CimWSReturnJson callGetStr(String api, Map<String, Object> paramsMap, boolean isREDIRECTS)  {
        paramsMap.put("json", true);
        paramsMap.put("noPrefix", true);
        // This constructor leaves responseType at 0, so unlike the two-argument overload a 200
        // body is parsed. Passing false makes a 301 or 302 return its Location instead of
        // following it.
        PoWSCallerNo wsCaller = new PoWSCallerNo(1,api, paramsMap, isREDIRECTS); //1-get请求
        return wsCaller.run();
    }
   
}
