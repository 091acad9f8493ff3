/*
 * Starts a local HTTP server that answers with an empty JSON object and a bare session cookie. It
 * then checks that both the callback-based PoWSCaller.call and the direct
 * PoWSCallerNo.callGetStrToJSESS report that cookie, unchanged, as their result's JSESSIONID.
 */
package com.misavan.xjwifi.auth.http;

import static org.junit.Assert.assertEquals;

import com.misavan.xjwifi.auth.vo.CimWSReturnJson;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session cookie a Wi-Fi portal sets (auth NetManager's Unicom login sends it back) is read off its reply. */
@RunWith(RobolectricTestRunner.class)
public class PoWSCallerTest {

	@Test
	public void aSessionCookieWithNoAttributesIsKept() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", exchange -> {
			byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		portal.start();
		try {
			String url = "http://127.0.0.1:" + portal.getAddress().getPort() + "/";
			// The callback may run on another thread; poll waits at most 10 seconds and yields
			// null on timeout, so the assertion fails instead of hanging.
			BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
			PoWSCaller.call(0, url, new HashMap<String, Object>(),
					json -> answers.add(String.valueOf(json == null ? "no result" : json.getJSESSIONID())));
			assertEquals("JSESSIONID=abc", answers.poll(10, TimeUnit.SECONDS));
			CimWSReturnJson got = PoWSCallerNo.callGetStrToJSESS(url, new HashMap<String, Object>(), true);
			assertEquals("JSESSIONID=abc", got.getJSESSIONID());
		} finally {
			portal.stop(0);
		}
	}
}
