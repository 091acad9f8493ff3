/*
 * Sends a multipart form POST on a pool thread and hands the parsed JSON reply, or null, to a
 * callback. call builds the task and submits it, and run then does the upload. Each map entry
 * becomes a text part, except the key "filePath", whose value is opened as a file and sent under
 * the part name "file". The callback runs in finally, so it fires once per upload, with null after
 * any exception or a non-200 status.
 */
package com.misavan.xjwifi.net.http;

import com.misavan.xjwifi.vo.json.CimWSReturnJson;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class XJUploadFile implements Runnable {

    private CimWSReturnJson wsReturn;
    private Map<String, Object> wsParam;
    private IWSCallBackJson callbackJson;
    private String apiUrl;

    @Override
    public void run() {
        uploadFileClient();
    }

    public void uploadFileClient() {
        HttpClient httpClient = null;
        try {

            BasicHttpParams basicHttpParams = new BasicHttpParams();
            // Both connecting and waiting for data give up after 20 s, which ends in the catch
            // block with a null result.
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20000);
            HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);
            httpClient = new DefaultHttpClient(basicHttpParams);
            HttpPost postMethod = new HttpPost(apiUrl);
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            Iterator<String> it = wsParam.keySet().iterator();
            while (it.hasNext()) {
                String name = it.next();
                if (name.equals("filePath")) {
                    File file = new File(wsParam.get(name).toString());
                    FileBody bin = new FileBody(file);
                    reqEntity.addPart("file", bin);
                } else {
                    // Each value is sent through toString(), so a null value throws, aborts the
                    // upload and leads to a null callback.
                    reqEntity.addPart(name, new StringBody(wsParam.get(name).toString()));
                }
            }
            postMethod.setEntity(reqEntity);
            HttpResponse httpresponse = httpClient.execute(postMethod);
            // Any other status leaves wsReturn unset, which is null for a new instance.
            if (httpresponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpresponse.getEntity();
                String result = EntityUtils.toString(entity);
                wsReturn = new CimWSReturnJson(result);
                if (wsReturn != null) {
                    wsReturn.parseJson();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            wsReturn = null;
        } finally {
            // Each upload builds its own client, so its connection manager is shut down every
            // time.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
            if (callbackJson != null)
                callbackJson.callback(wsReturn);
        }

    }

    /**
     * Private, so uploads are started only through call().
     */
    private XJUploadFile(String apiUrl, HashMap<String, Object> wsParam, IWSCallBackJson callback) {
        this.wsParam = wsParam;
        this.callbackJson = callback;
        this.apiUrl = apiUrl;
    }

    public static void call(String apiUrl, HashMap<String, Object> wsParam,
                            IWSCallBackJson callback) {
        XJUploadFile wsCaller = new XJUploadFile(apiUrl, wsParam, callback);
        ThreadPoolUtils.submit(wsCaller);
    }
}
