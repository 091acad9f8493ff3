/*
 * Runs an HTTP GET of a ready-made URL through HttpClientTool on a task submitted to
 * ThreadPoolUtils and hands the reply, wrapped as WSReturn, to an IWSCallback.
 */
package com.misavan.jiebuy.data.net.http;

import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.httpclient.HttpClientTool;
import com.misavan.jiebuy.uitl.CimLog;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;

public class WsCallerGet extends HttpClientTool implements Runnable {

    private String apiUrl;

    private IWSCallback callback;

    @Override
    public void run() {
        httpGetClient();
    }

    /**
     * GET请求apiUrl并回调结果
     */
    public void httpGetClient() {
        WSReturn wsReturn = null;
        try {
            CimLog.d("ApiUrl", apiUrl);
            // Calls the inherited String overload, not this method; the URL and reply are logged
            // around it.
            String result = super.httpGetClient(apiUrl);
            CimLog.d("ApiUrlResult", result);
            wsReturn = new WSReturn(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The callback is optional and receives null when the request or the WSReturn
            // construction throws.
            if (callback != null) {
                callback.callback(wsReturn);
            }
        }
    }

    /**
     * 
     * @param apiUrl
     * @param callback
     */
    private WsCallerGet(String apiUrl, IWSCallback callback) {
        this.apiUrl = apiUrl;
        this.callback = callback;
    }

    /**
     * httpClient改变请求对象的一些设定
     * 
     * @param apiUrl
     * @param callback
     */
    public static void call(String apiUrl, IWSCallback callback) {
        WsCallerGet wsCaller = new WsCallerGet(apiUrl, callback);
        ThreadPoolUtils.submit(wsCaller);
    }

}
