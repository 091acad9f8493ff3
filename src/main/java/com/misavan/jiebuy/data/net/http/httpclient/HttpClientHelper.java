package com.misavan.jiebuy.data.net.http.httpclient;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient创建: 每次请求一个新的客户端, 调用方可自行设置cookie和参数
 */
public class HttpClientHelper {

	/** 连接超时(毫秒) */
	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	/** 读取超时(毫秒) */
	private static final int SO_TIMEOUT = 30 * 1000;

	@SuppressWarnings("deprecation")
	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		return new DefaultHttpClient(params);
	}
}
