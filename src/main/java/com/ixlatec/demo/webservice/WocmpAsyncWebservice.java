/*
 * Runs calls to a remote web service without blocking the caller. Each public request method
 * collects its parameters, then execBackground performs the HTTP exchange on a new thread and
 * posts the outcome to a ResponseHandler on the main thread. POST calls send form pairs through
 * postForHttp, and GET calls build a query string through getForHttp. Both return the body only on
 * status 200 and null otherwise. Gson parses the body into the response class that the request
 * method chose. The base URL, logger, main-thread Handler and date formatter are created once in
 * the constructor and shared by every call.
 */
package com.ixlatec.demo.webservice;

import android.os.Handler;
import android.os.Looper;

import com.ixlatec.demo.model.response.CodeOnlyResponse;
import com.ixlatec.demo.model.response.DeviceResponse;
import com.ixlatec.demo.model.response.Response;
import com.ixlatec.demo.model.response.UserVideoDeviceIdListInfoResponse;
import com.ixlatec.demo.util.LogUtil;
import com.ixlatec.demo.util.RequestLoggingIntercepter;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.web.client.ResourceAccessException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class WocmpAsyncWebservice {

	public final static String TAG = "com.cqbwsj.wocmp";

	// Every request goes to this URL. setupCamera appends "shop/camera_setup_req.json" directly,
	// so that URL is only well formed when the base ends with a slash.
	private String CAMARE_BASE_URL;
	private RequestLoggingIntercepter logging;
	// This Handler is bound to the main looper, so handler callbacks run on the UI thread
	// whichever worker thread finished the request.
	private Handler mMainThreadHandler;
	// Formats queryDateTime values as year-month-day hour:minute:second in the device's default
	// time zone. Formatting happens on the calling thread, before the worker thread starts.
	private SimpleDateFormat mDateFormat;

	// These are the selectors for execBackground. Any other value sends no request, leaves json
	// null, and is reported as an exception.
	private static final int POST = 2;
	private static final int GET = 1;

	// When a handler is given, one of these methods runs per request, on the main thread.
	// onWebserviceException may receive null: a missing body and a parse failure are both reported
	// without an exception object.
	public interface ResponseHandler {

		public void onWebserviceSucceed(Response response);

		public void onWebserviceException(Exception e);

		public void onWebserviceTimedOut();

	}

	public WocmpAsyncWebservice(String cAMARE_BASE_URL) {
		CAMARE_BASE_URL = cAMARE_BASE_URL;
		logging = new RequestLoggingIntercepter();

		mMainThreadHandler = new Handler(Looper.getMainLooper());

		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	// Sends params as a UTF-8 form body; null params send an empty POST. The client is shut down
	// in finally, so each call creates and releases its own connection manager.
	private String postForHttp(String url, List<BasicNameValuePair> params) {

		String respString = null;
		HttpResponse respone = null;
		HttpPost request = new HttpPost(url);
		if (params != null) {
			try {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return respString;
			}
		}

		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Connect and read timeouts are 30000 milliseconds each. An expired timeout is caught
			// by the catch below, so the method then returns null.
			httpClient.getParams().setParameter("http.connection.timeout",
					30000);
			httpClient.getParams().setParameter("http.socket.timeout", 30000);
			respone = httpClient.execute(request);
			logging.log(request, respone);

			int statusCode = respone.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				respString = EntityUtils.toString(respone.getEntity());
			}
		} catch (Exception e) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return respString;
	}

	// Builds url?k1=v1&k2=v2 in map iteration order, URL-encoding each key and value in UTF-8. For
	// example, {function=F, shopId=a b} becomes url?function=F&shopId=a+b. Values are cast to
	// String, which prepareParams guarantees by storing String.valueOf. A non-null empty map
	// leaves a trailing "?".
	public String getForHttp(String url, Map<String, Object> params) {
		HttpClient client = new DefaultHttpClient();
		try {
			StringBuilder sb = new StringBuilder();

			sb.append(url);
			if (params != null) {
				sb.append("?");
				for (Iterator<Map.Entry<String, Object>> iter = params
						.entrySet().iterator(); iter.hasNext();) {
					Map.Entry<String, Object> param = iter.next();
					sb.append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=')
							.append(URLEncoder.encode((String) param.getValue(),
									"UTF-8"));
					// The ampersand goes only between pairs, so the query never ends with one.
					if (iter.hasNext()) {
						sb.append('&');
					}
				}
			}
			client.getParams().setParameter("http.connection.timeout",
					30000);
			client.getParams().setParameter("http.socket.timeout", 30000);
			HttpGet get = new HttpGet(sb.toString());
			LogUtil.logD("url： ", sb.toString());
			HttpResponse resp = client.execute(get);
			int code = resp.getStatusLine().getStatusCode();
			logging.log(get, resp);

			// Line breaks are dropped while joining. This does no harm to JSON, where raw line
			// breaks can only appear between tokens.
			if (code == 200) {
				StringBuilder sb2 = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						resp.getEntity().getContent()));
				String line = br.readLine();
				while (line != null) {
					sb2.append(line);
					line = br.readLine();
				}
				br.close();
				return sb2.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 
	 * @param params
	 *            http请求参数
	 */
	private <T> void execBackground(final String url,
			final List<BasicNameValuePair> params,
			final Map<String, Object> params1, final Class<T> cls,
			final int httpMethod, final ResponseHandler handler) {
		// Starts a new thread for each call. httpMethod decides whether params (POST) or params1
		// (GET) is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String json = null;
				if (httpMethod == POST) {
					json = postForHttp(url, params);
				} else if (httpMethod == GET) {
					json = getForHttp(url, params1);
				}

				// json is null for a non-200 status, a network error or timeout, or an unknown
				// httpMethod. All of these reach the handler as onWebserviceException(null).
				if (json == null) {

					mMainThreadHandler.post(new Runnable() {

						@Override
						public void run() {
							if (handler != null) {
								handler.onWebserviceException(null);
							}

						}
					});

					// Returning here keeps a null body away from Gson.
					return;
				}

				try {
					Gson gson = new Gson();
					// cls has to be a Response subclass. Otherwise the cast throws, and so does
					// malformed JSON; both fall to the final catch and are reported with null.
					final Response response = (Response) gson.fromJson(json, cls);

					// response is final so that the posted Runnable can capture it. The success
					// log is written after the callback returns.
					mMainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							if (handler != null) {
								handler.onWebserviceSucceed(response);
								LogUtil.logD(TAG, "HTTP访问成功！");
							}
						}
					});
				} catch (final ResourceAccessException e) {
					e.printStackTrace();
					// A timeout is recognised only when the cause is a SocketTimeoutException. Any
					// other cause is passed to onWebserviceException as the exception itself.
					Throwable throwable = e.getCause();
					if (throwable != null
							&& throwable instanceof SocketTimeoutException) {
						mMainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								if (handler != null) {
									handler.onWebserviceTimedOut();
									LogUtil.logD(TAG,
											"HTTP超时：%s" + String.valueOf(e));
								}
							}
						});
					} else {
						mMainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								if (handler != null) {
									handler.onWebserviceException(e);
									LogUtil.logD(TAG,
											"HTTP异常：%s" + String.valueOf(e));
								}
							}
						});
					}
				} catch (final Exception e) {
					// Other failures, such as JSON that does not match cls, are only logged, and
					// the handler gets null instead of the exception.
					mMainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							if (handler != null) {
								LogUtil.logD(TAG, "异常" + e.toString());
								handler.onWebserviceException(null);
							}
						}
					});
				}
			}
		}).start();
	}

	// A null value is skipped, so that key is missing from the request. Other values become text
	// through String.valueOf, so int 3 is sent as "3".
	private void prepareParams(List<BasicNameValuePair> params, String key,
			Object value) {

		// values may hold passwords or session ids, so only the key is logged
		LogUtil.logD("param: ", key);

		if (value != null) {
			params.add(new BasicNameValuePair(key, String.valueOf(value)));
		}
	}

	// Same rule for GET maps. put replaces an earlier value stored under the same key.
	private void prepareParams(Map<String, Object> params, String key,
			Object value) {

		// values may hold passwords or session ids, so only the key is logged
		LogUtil.logD("param: ", key);

		if (value != null) {
			params.put(key, String.valueOf(value));
		}
	}

	// This is the only GET call. Because LinkedHashMap keeps insertion order, the query lists
	// function first, then sessionId, shopId, osType, version and showUser, leaving out null
	// arguments.
	public void getUserVideoDeviceIdListInfo(String sessionId, String shopId,
			String osType, String version, String showUser,
			ResponseHandler handler) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		this.prepareParams(params, "function", "GetUserVideoDeviceIdListInfo");
		this.prepareParams(params, "sessionId", sessionId);
		this.prepareParams(params, "shopId", shopId);
		this.prepareParams(params, "osType", osType);
		this.prepareParams(params, "version", version);
		this.prepareParams(params, "showUser", showUser);
		execBackground(CAMARE_BASE_URL, null, params,
				UserVideoDeviceIdListInfoResponse.class, GET, handler);
	}

	// queryDateTime must not be null, because it is formatted here on the calling thread. A null
	// therefore throws before any request is made and never reaches the handler.
	public void getDevicePowerInfo(String sessionId, String deviceId,
			Date queryDateTime, int queryType, ResponseHandler handler) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		this.prepareParams(params, "function", "GetDevicePowerInfo");
		this.prepareParams(params, "sessionId", sessionId);
		this.prepareParams(params, "deviceId", deviceId);
		this.prepareParams(params, "queryDateTime",
				mDateFormat.format(queryDateTime));
		this.prepareParams(params, "queryType", queryType);
		execBackground(CAMARE_BASE_URL, params, null, DeviceResponse.class,
				POST, handler);
	}

	// operIndex is a primitive int, so it is always sent. changeSN is omitted when it is null.
	public void checkDeviceCfgChanged(String sessionId, String deviceId,
			int operIndex, String changeSN, ResponseHandler handler) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		this.prepareParams(params, "function", "checkDeviceCfgChanged");
		this.prepareParams(params, "sessionId", sessionId);
		this.prepareParams(params, "deviceId", deviceId);
		this.prepareParams(params, "operIndex", operIndex);
		this.prepareParams(params, "changeSN", changeSN);
		execBackground(CAMARE_BASE_URL, params, null, DeviceResponse.class,
				POST, handler);
	}

	// The password goes as a form field in the POST body; only its key is logged.
	public void openDeviceSession(String sessionId, String deviceId,
			Date queryDateTime, int queryType, String password,
			ResponseHandler handler) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		this.prepareParams(params, "function", "openDeviceSession");
		this.prepareParams(params, "sessionId", sessionId);
		this.prepareParams(params, "deviceId", deviceId);
		this.prepareParams(params, "queryDateTime",
				mDateFormat.format(queryDateTime));
		this.prepareParams(params, "queryType", queryType);
		this.prepareParams(params, "password", password);
		execBackground(CAMARE_BASE_URL, params, null, DeviceResponse.class,
				POST, handler);
	}

	// serverDateTime is sent under the name queryDateTime. No deviceId is sent with this call.
	public void checkDeviceSession(String sessionId, Date serverDateTime,
			String deviceSessionId, ResponseHandler handler) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		this.prepareParams(params, "function", "checkDeviceSession");
		this.prepareParams(params, "sessionId", sessionId);
		this.prepareParams(params, "queryDateTime",
				mDateFormat.format(serverDateTime));
		this.prepareParams(params, "deviceSessionId", deviceSessionId);
		execBackground(CAMARE_BASE_URL, params, null, DeviceResponse.class,
				POST, handler);
	}

	// The reply is parsed as a CodeOnlyResponse rather than a DeviceResponse.
	public void closeDeviceSession(String sessionId, String deviceId,
			String deviceSessionId, ResponseHandler handler) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		this.prepareParams(params, "function", "closeDeviceSession");
		this.prepareParams(params, "sessionId", sessionId);
		this.prepareParams(params, "deviceId", deviceId);
		this.prepareParams(params, "deviceSessionId", deviceSessionId);
		execBackground(CAMARE_BASE_URL, params, null,
				CodeOnlyResponse.class, POST, handler);
	}
	
	// This call has no "function" parameter; the path added to the base URL selects the endpoint.
	// The long values are sent as decimal text, and a null sign is omitted.
	public void setupCamera(long userId, long time, String sign, 
			long shopId, ResponseHandler handler) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		this.prepareParams(params, "userId", userId);
		this.prepareParams(params, "time", time);
		this.prepareParams(params, "sign", sign);
		this.prepareParams(params, "shopId", shopId);
		
		String url = CAMARE_BASE_URL + "shop/camera_setup_req.json";
		execBackground(url, params, null, CodeOnlyResponse.class, POST, handler);
	}

}
