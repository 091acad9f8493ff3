/*
 * Spring REST client interceptor that runs each request, then logs its method, URI, headers and
 * response body through LogUtil; two further overloads log Apache HttpPost and HttpGet requests.
 */
package com.ixlatec.demo.util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class RequestLoggingIntercepter implements ClientHttpRequestInterceptor {
	/**
	 * Tag under which every line from this class is logged.
	 */
	public static final String TAG = "com.cqbwsj.http";

	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
			throws IOException {
		// Executing first means logging happens only after a response arrives; an IOException from
		// execution propagates without any log.
		ClientHttpResponse response = execution.execute(request, body);
		log(request, response);
		return response;
	}

	public void log(HttpRequest request, ClientHttpResponse response) throws IOException {
		InputStream in = response.getBody();
		// The body is read into a string even when LogUtil's debug switch is off, since the switch
		// is checked only inside logD.
		String responseBody = IOUtils.readStreamAsString(in);

		LogUtil.logD(TAG, String.format("http request: %s %s", request.getMethod(), request.getURI()));
		LogUtil.logD(TAG, String.format("http headers: %s", request.getHeaders()));
		LogUtil.logD(TAG, String.format("http response: %s", responseBody));

	}

	public void log(HttpPost request, HttpResponse respone) {
		LogUtil.logD(TAG, String.format("http post request URI: %s", request.getURI()));
		LogUtil.logD(TAG, String.format("http post request entity: %s", request.getEntity().getContentType()));
		LogUtil.logD(TAG, String.format("http post method: %s", request.getMethod()));

	}

	public void log(HttpGet request, HttpResponse respone) {
		LogUtil.logD(TAG, String.format("http get request getUri: %s", request.getURI()));
		// Unlike the POST overload, this logs the response entity's content type, not the
		// request's.
		LogUtil.logD(TAG, String.format("http get response entity: %s", respone.getEntity().getContentType()));
		LogUtil.logD(TAG, String.format("http get method: %s", request.getMethod()));
	}


}
