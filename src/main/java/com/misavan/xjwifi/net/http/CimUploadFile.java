/*
 * Uploads one local file as a multipart POST to the chat file service and hands the parsed reply
 * to a callback. call builds an instance from a parameter map and submits it to ThreadPoolUtils,
 * and run performs the upload after a short pause. The callback fires once per run from the
 * finally block. It receives a CimWSReturn on a 200 reply, and null on a non-200 reply or on any
 * exception.
 */
package com.misavan.xjwifi.net.http;

import com.misavan.xjwifi.vo.CimWSReturn;

import java.io.File;
import java.util.HashMap;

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

/**
 * 上传文件工具类，多线程上传
 */
public class CimUploadFile implements Runnable {

    private String pathFile = "";

    private String uId = "";

    private String sessionId;

    private CimWSReturn wsReturn;

    private IWSCallback callback;

    private String uploadType;

    /**
     * Expects String values under id, fileName and sessionId. Any other value type makes the cast
     * throw inside call, before anything is submitted.
     */
    private CimUploadFile(HashMap<String, Object> params, String uploadType, IWSCallback callback) {
        this.uId = (String) params.get("id");
        this.pathFile = (String) params.get("fileName");
        this.sessionId = (String) params.get("sessionId");
        this.callback = callback;
        this.uploadType = uploadType;

    }

    @Override
    public void run() {
        uploadFileClient();
    }

    public void uploadFileClient() {
        try {
            // Waits half a second before connecting. An interrupt during this sleep is caught
            // below and yields a null result.
            Thread.sleep(500);
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            // Sets 20-second limits on both connecting and waiting for data. Hitting either limit
            // throws, and the callback then gets null.
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, 20000);
            HttpConnectionParams.setSoTimeout(basicHttpParams, 20000);
            HttpClient httpClient = new DefaultHttpClient(basicHttpParams);
            // uploadType is appended as the path under the service root, for example
            // service/UserFileUpload.
            String requstUrl = "http://im1.files.example:8878/cimls/" + uploadType;
            HttpPost postMethod = new HttpPost(requstUrl);
            File file = new File(pathFile);
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            FileBody bin = new FileBody(file);
            StringBody sessionIdString = new StringBody(sessionId);
            reqEntity.addPart("sessionId", sessionIdString);
            reqEntity.addPart("sendFile", bin);
            // Only the user-to-user upload adds the recipient, size and noPrefix fields. Other
            // upload types send just the session id and the file.
            if (uploadType.equals("service/UserFileUpload")) {
                // 接收者userID
                StringBody toUserId = new StringBody(uId);
                reqEntity.addPart("toUserId", toUserId);
                // 文件大小
                StringBody fileSize = new StringBody(String.valueOf(file.length()));
                reqEntity.addPart("fileSize", fileSize);
                StringBody noPrefix = new StringBody(String.valueOf(true));
                reqEntity.addPart("noPrefix", noPrefix);
            }
            postMethod.setEntity(reqEntity);
            HttpResponse httpresponse = httpClient.execute(postMethod);
            if (httpresponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpresponse.getEntity();
                String result = EntityUtils.toString(entity);
                // The reply is a script assignment, and the payload is the text from after the
                // first quote up to the last character. For var cimdataXML='<r/>', this gives
                // <r/>. Any other 200 body yields a CimWSReturn built from an empty string.
                if (result.startsWith("var cimdataXML='")) {
                    wsReturn = new CimWSReturn(result.substring(result.indexOf("'") + 1, result.length() - 1));
                } else {
                    wsReturn = new CimWSReturn("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wsReturn = null;
        } finally {
            // Runs on whichever thread executed run, so a callback that touches views must switch
            // threads itself.
            callback.callback(wsReturn);
        }

    }

    /**
     * The constructor is private, so instances are created only here and handed straight to
     * ThreadPoolUtils.submit.
     */
    public static void call(HashMap<String, Object> params, String uploadType, IWSCallback callback) {
        CimUploadFile wsCaller = new CimUploadFile(params, uploadType, callback);
        ThreadPoolUtils.submit(wsCaller);
    }


}
