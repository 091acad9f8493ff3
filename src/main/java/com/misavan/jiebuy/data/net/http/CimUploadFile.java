/*
 * Uploads one file as a multipart POST to an upload service on a background task and hands the
 * parsed reply to an IWSCimCallback. call is the only entry point: it builds an instance from the
 * parameter map and submits it to ThreadPoolUtils, whose thread then runs uploadFileClient. The
 * callback is called once per run, with a CimWSReturn on HTTP 200 and null on any other status or
 * exception.
 */
package com.misavan.jiebuy.data.net.http;

import com.misavan.jiebuy.bl.vo.CimWSReturn;
import com.misavan.jiebuy.data.net.http.httpclient.HttpClientHelper;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class CimUploadFile implements Runnable {

    private IWSCimCallback callback;
    private CimWSReturn wsReturn;
    private String uploadType;
    private String pathFile = "";//上传图片路径名称
    private String uId = "";
    private String sessionId;//传回退回登录的标示
    

    /**
     * Reads id, fileName and sessionId from the map and casts each to String, so a non-String
     * value throws ClassCastException inside call before anything is submitted.
     */
    private CimUploadFile(HashMap<String, Object> wsParam, String type, IWSCimCallback callback) {
        uId = (String) wsParam.get("id");
        pathFile = (String) wsParam.get("fileName");
        sessionId = (String) wsParam.get("sessionId");
        this.callback = callback;
        this.uploadType = type;
    }

    @Override
    public void run() {
        uploadFileClient();
    }

    public void uploadFileClient() {
        BufferedReader reader = null;
        // The 500 ms sleep at the start delays every upload; an interrupt there is caught below
        // and yields a null result.
        try {

            // 延时500毫秒
            Thread.sleep(500);
            HttpClient httpClient = HttpClientHelper.getHttpClient();
            // uploadType is appended as the path, so service/UserFileUpload gives
            // .../cimls/service/UserFileUpload.
            HttpPost postMethod = new HttpPost("http://im.example:8879/cimls" + "/" + uploadType);
            // 要上传的文件
            File file = new File(pathFile);
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            FileBody bin = new FileBody(file);
            reqEntity.addPart("sessionId", new StringBody(sessionId));//传SessionId标示 避免退出 
            reqEntity.addPart("sendFile", bin);
            // Only this type adds the recipient id, the file size in bytes from File.length (0 if
            // the file does not exist) and noPrefix=true.
            if (uploadType.equals("service/UserFileUpload")) {
                reqEntity.addPart("toUserId", new StringBody(uId));
                reqEntity.addPart("fileSize", new StringBody(String.valueOf(file.length())));
                reqEntity.addPart("noPrefix", new StringBody(String.valueOf(true)));
            }
            postMethod.setEntity(reqEntity);
            // 发送请求到服务器,获取返回信息
            HttpResponse httpresponse = httpClient.execute(postMethod);
            if (httpresponse.getStatusLine().getStatusCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();
                // Lines are joined without separators, so line breaks in the reply are dropped.
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    builder.append(s);
                }
                String result = builder.toString();
                // Unwraps a JavaScript assignment by keeping the text after the first quote and
                // dropping the last character: var cimdataXML='<x/>' gives <x/>, the first quote
                // being at index 15.
                if (result.startsWith("var cimdataXML='")) {
                    result = result.substring(result.indexOf("'") + 1, result.length() - 1);
                }
                wsReturn = new CimWSReturn(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            wsReturn = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs after success and failure alike; wsReturn stays null when the status is not
            // 200.
            callback.callback(wsReturn);
        }

    }

    /**
     * httpClient改变请求对象的一些设定, 上传文件和参数
     * 
     * @param paramsMap
     * @param type
     * @param callback
     */
    public static void call(HashMap<String, Object> paramsMap, String type, IWSCimCallback callback) {
        CimUploadFile wsCaller = new CimUploadFile(paramsMap, type, callback);
        ThreadPoolUtils.submit(wsCaller);
    }

}
