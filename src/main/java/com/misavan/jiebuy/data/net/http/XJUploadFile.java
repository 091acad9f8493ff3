/*
 * Uploads a file plus text fields as one multipart POST to a given URL on a task submitted to
 * ThreadPoolUtils and hands the reply, wrapped as WSReturn, to an IWSCallback. The map entry
 * filePath becomes the file part; the callback gets null on a non-200 status or any exception.
 */
package com.misavan.jiebuy.data.net.http;

import com.misavan.jiebuy.bl.vo.WSReturn;
import com.misavan.jiebuy.data.net.http.httpclient.HttpClientHelper;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class XJUploadFile implements Runnable {

    private IWSCallback callbackJson;
    private WSReturn wsReturn;
    private Map<String, Object> wsParam;
    private String apiUrl;

    @Override
    public void run() {
        uploadFileClient();
    }

    public void uploadFileClient() {
        HttpClient httpClient = null;
        try {
            httpClient = HttpClientHelper.getHttpClient();
            HttpPost postMethod = new HttpPost(apiUrl);
            // 要上传的文件
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Each entry becomes one part in key iteration order: filePath is sent as a file part
            // named files, every other key as a text part from toString. A null value throws
            // NullPointerException, failing the whole upload with a null result. Example:
            // {filePath=/a/b.jpg, userId=7} sends the bytes of /a/b.jpg under files and the text 7
            // under userId.
            Set<String> keySets = wsParam.keySet();
            for (String key : keySets) {
                if (key.equals("filePath")) {
                    File file = new File(wsParam.get(key).toString());
                    FileBody bin = new FileBody(file);
                    reqEntity.addPart("files", bin);
                } else {
                    reqEntity.addPart(key, new StringBody(wsParam.get(key).toString()));
                }
            }
            postMethod.setEntity(reqEntity);
            // 发送请求到服务器,获取返回信息
            HttpResponse httpresponse = httpClient.execute(postMethod);
            if (httpresponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpresponse.getEntity();

                // 提取响应内容
                String result = EntityUtils.toString(entity);
                wsReturn = new WSReturn(result);

            }
        } catch (Exception e) {
            e.printStackTrace();
            wsReturn = null;
        } finally {
            // Shuts down the connection manager of the client from HttpClientHelper after every
            // attempt, successful or not.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            // Optional callback; it runs on the executing thread after the shutdown.
            if (callbackJson != null) {
                callbackJson.callback(wsReturn);
            }
        }
    }

    /**
     * 构造 http请求的构造方法
     * 
     * @param apiUrl
     *            url
     * @param wsParam
     *            参数, filePath为要上传的文件
     * @param callback
     *            回调方法
     */
    private XJUploadFile(String apiUrl, HashMap<String, Object> wsParam, IWSCallback callback) {
        this.wsParam = wsParam;
        this.callbackJson = callback;
        this.apiUrl = apiUrl;
    }

    /**
     * httpClient改变请求对象的一些设定, 上传文件和参数 放在线程池中执行
     * 
     * @param apiUrl
     * @param paramsMap
     * @param callback
     */
    public static void call(String apiUrl, HashMap<String, Object> paramsMap, IWSCallback callback) {
        XJUploadFile wsCaller = new XJUploadFile(apiUrl, paramsMap, callback);
        ThreadPoolUtils.submit(wsCaller);
    }

}
