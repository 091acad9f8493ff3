/*
 * Performs one blocking HTTP request and returns the response body as a single string. httpClient
 * dispatches on the request type: 0 is a POST sending the map as a UTF-8 form, and 1 is a GET on
 * the URL as given. Any null result becomes an empty string. Both paths join response lines
 * without their line breaks and print exceptions instead of throwing them. An empty string
 * therefore covers failures, non-200 POST replies and unknown request types alike.
 */
package com.misavan.xjwifi.net.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;

/**
 * 网络实现工具类
 */
public class CommCaller {

    // 请求类型：0 为 POST，1 为 GET
    private int requstType = 1;

    /**
     * Read only by the POST path. GET ignores it, so query parameters must already be in url.
     */
    private Map<String, Object> wsParam;

    private String url;

    public CommCaller(int requsetType, String url, Map<String, Object> wsParam) {
        this.requstType = requsetType;
        this.url = url;
        this.wsParam = wsParam;
    }

    /**
     * Any type other than 0 or 1 skips both branches and returns an empty string.
     */
    public String httpClient() {
        String result = null;
        if (requstType == 0) {
            result = httpPostClient();
        } else if (requstType == 1) {
            result = httpGetClient();
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * 该函数返回整个结果
     */
    public String httpGetClient() {
        String result = null;
        BufferedReader reader = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL getUrl = new URL(url);
            httpURLConnection = (HttpURLConnection) getUrl.openConnection();
            httpURLConnection.connect();
            // Decodes as UTF-8 and drops line terminators, so a two-line body a, b comes back as
            // ab.
            reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                sb.append(line);
                line = reader.readLine();
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                httpURLConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * post请求
     */
    private String httpPostClient() {
        String result = null;
        BufferedReader reader = null;
        try {
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            // A new client is built per call, so no cookies or connections carry over between
            // requests.
            DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
            HttpUriRequest postMethod = postRequest(url, wsParam);
            HttpResponse httpresponse = httpClient.execute(postMethod);
            // A non-200 reply leaves result null, which httpClient turns into an empty string.
            if (httpresponse.getStatusLine().getStatusCode() == 200) {
                // No charset is given here, so the body is decoded with the platform default
                // rather than the UTF-8 used by the GET path.
                reader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
                String line = reader.readLine();
                StringBuilder sb = new StringBuilder();
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 封装POST方法中的请求参数
     *
     * @param url
     * @param params
     * @return
     */
    private HttpUriRequest postRequest(String url, Map<String, Object> params) {
        HttpPost httppost = null;
        List<NameValuePair> listParams = new ArrayList<NameValuePair>();
        if (null != params) {
            // Each value's toString becomes the field text, in the map's iteration order. A null
            // value throws here; httpPostClient catches this and returns no result.
            for (String key : params.keySet()) {
                listParams.add(new BasicNameValuePair(key, params.get(key).toString()));
            }
        }

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams, "UTF-8");
            httppost = new HttpPost(url);
            httppost.addHeader("charset", "UTF-8");
            httppost.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
        return httppost;
    }


}
