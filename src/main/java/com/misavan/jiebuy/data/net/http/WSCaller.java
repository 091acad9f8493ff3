/*
 * Posts a form-encoded request to the HttpService endpoint on a background task and passes the
 * reply, wrapped as CimWSReturn, to an IWSCimCallback. call adds the function name and
 * noPrefix=true to the caller's map, which this instance then holds, and submits it to
 * ThreadPoolUtils; run builds the POST with postRequest, executes it and always invokes the
 * callback, with null on a non-200 status or any exception.
 */
package com.misavan.jiebuy.data.net.http;

import com.misavan.jiebuy.bl.vo.CimWSReturn;
import com.misavan.jiebuy.data.net.http.httpclient.HttpClientHelper;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class WSCaller implements Runnable {

    private IWSCimCallback callback;
    private CimWSReturn wsReturn;
    private Map<String, Object> wsParam;

    @Override
    public void run() {
        httpClient();
    }

    /**
     * POST调用HttpService并回调结果
     */
    private void httpClient() {
        BufferedReader reader = null;
        // Reset so a rerun of the same instance cannot report a previous result.
        wsReturn = null;
        try {
            HttpClient client = HttpClientHelper.getHttpClient();

            HttpUriRequest postMethod = postRequest("http://auth.example:86/api/service/" + "HttpService", wsParam);
            HttpResponse response = client.execute(postMethod);
            if (response.getStatusLine().getStatusCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    builder.append(s);
                }
                String result = builder.toString();
                wsReturn = new CimWSReturn(result);
            }
        } catch (Exception e) {
            // Exceptions are dropped without logging; the callback sees null for transport errors
            // and non-200 replies alike.
            wsReturn = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Called directly on the thread that runs run, not posted to the UI thread, so UI work
            // in the callback must switch threads itself.
            callback.callback(wsReturn);
        }
    }

    /**
     * Turns each non-null map entry into a name/value pair via toString and skips null values;
     * order follows the map's key iteration. Example: {function=login, noPrefix=true, x=null}
     * yields function=login&noPrefix=true in UTF-8. UTF-8 is a required Java charset, so the catch
     * is not expected to run; if it did, null would be returned and execute would throw into the
     * caller's catch.
     */
    private HttpUriRequest postRequest(String cUrl, Map<String, Object> paramMap) {
        HttpPost httppost = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (paramMap != null) {
            Set<String> keySets = paramMap.keySet();
            for (String key : keySets) {
                if (paramMap.get(key) == null) {
                    continue;
                }
                NameValuePair param = new BasicNameValuePair(key, paramMap.get(key).toString());
                params.add(param);
            }
        }
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httppost = new HttpPost(cUrl);
            httppost.addHeader("charset", "UTF-8");
            httppost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
        return httppost;
    }

    /**
     * 
     * @param paramsMap
     * @param callback
     */
    private WSCaller(Map<String, Object> paramsMap, IWSCimCallback callback) {
        this.wsParam = paramsMap;
        this.callback = callback;
    }

    /**
     * httpClient改变请求对象的一些设定
     * 
     * @param functionName
     * @param paramsMap
     * @param callback
     */
    public static void call(String functionName, Map<String, Object> paramsMap, IWSCimCallback callback) {
        // Writes into the caller's map, replacing any existing function or noPrefix entry, so a
        // reused map keeps these entries.
        paramsMap.put("function", functionName);
        paramsMap.put("noPrefix", true);
        WSCaller wsCaller = new WSCaller(paramsMap, callback);
        ThreadPoolUtils.submit(wsCaller);
    }

}
