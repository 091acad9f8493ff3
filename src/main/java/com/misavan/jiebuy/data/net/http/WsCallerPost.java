/*
 * Sends a POST with a parameter map through HttpClientTool on a task submitted to ThreadPoolUtils
 * and hands the reply, wrapped as WSReturn, to an IWSCallback. The isParse flag chosen in call is
 * passed unchanged to WSReturn; the three-argument call sets it to true.
 */
package com.misavan.jiebuy.data.net.http;

import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.httpclient.HttpClientTool;
import com.misavan.jiebuy.uitl.CimLog;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;

import java.util.Map;
import java.util.Set;

public class WsCallerPost extends HttpClientTool implements Runnable {

    private IWSCallback callback;
    private Map<String, Object> wsParam;
    private String apiUrl;
    private boolean isParse = true;

    @Override
    public void run() {
        httpClient();
    }

    /**
     * POST请求apiUrl并回调结果
     */
    private void httpClient() {
        WSReturn wsReturn = null;
        try {
            // The query-like string is built only for the log line; the request itself receives
            // the map. Example: {a=1, b=null} logs apiUrl?a=1& because null values are skipped and
            // each pair ends with &.
            String paramString = "?";
            // A null map throws here; the catch then leaves wsReturn null for the callback.
            Set<String> keySets = wsParam.keySet();
            for (String key : keySets) {
                Object paramValeObject = wsParam.get(key);
                if (paramValeObject != null) {
                    paramString += (key + "=" + paramValeObject.toString() + "&");
                }
            }
            CimLog.d("ApiUrl", apiUrl + paramString);
            String result = super.httpPostClient(apiUrl, wsParam);
            CimLog.d("ApiUrlResult", result);
            wsReturn = new WSReturn(result, isParse);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Optional callback; it gets null whenever any step above throws, and runs on the
            // executing thread.
            if (callback != null) {
                callback.callback(wsReturn);
            }
        }
    }

    /**
     * 
     * @param apiUrl
     * @param paramsMap
     * @param callback
     * @param isParse
     */
    private WsCallerPost(String apiUrl, Map<String, Object> paramsMap, IWSCallback callback, boolean isParse) {
        this.apiUrl = apiUrl;
        this.wsParam = paramsMap;
        this.callback = callback;
        this.isParse = isParse;
    }

    /**
     * httpClient改变请求对象的一些设定
     * 
     * @param apiUrl
     * @param paramsMap
     * @param callback
     * @param isParse
     *            是否解析非xml/json格式
     */
    public static void call(String apiUrl, Map<String, Object> paramsMap, IWSCallback callback, boolean isParse) {
        WsCallerPost wsCaller = new WsCallerPost(apiUrl, paramsMap, callback, isParse);
        ThreadPoolUtils.submit(wsCaller);
    }

    /**
     * httpClient改变请求对象的一些设定
     * 
     * @param apiUrl
     * @param paramsMap
     * @param callback
     */
    public static void call(String apiUrl, Map<String, Object> paramsMap, IWSCallback callback) {
        call(apiUrl, paramsMap, callback, true);
    }

}
