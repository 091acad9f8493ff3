/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for chat and system-message HTTP services and settings.
 * IM1 service/HttpService answers in the IM's XML (CimWSReturn), and the APK the version record
 * names (version.downUrl) is served as a small file.
 */
package standin;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class ChatApi {

	static void register(StandInServer s) {
		s.raws.put("/api/service/HttpService", p -> httpService(s, p));
		String apk = URI.create(s.seed.getProperty("version.downUrl", "http://download.example:86/app/jiebuy.apk")).getPath();
		s.raws.put(apk, p -> (s.seed.getProperty("version.name", "") + " " + s.seed.getProperty("version.version", ""))
				.getBytes(StandardCharsets.UTF_8));
	}

	/** IM1, WSCaller (ChatActivity.onStart): function=getUserStatus, userId, sessionId; message = the user's status. */
	static byte[] httpService(StandInServer s, Map<String, String> p) {
		int code;
		String message;
		if (s.sessions.get(p.get("sessionId")) == null) {
			code = 9;
			message = "sessionId invalid";
		} else if (!"getUserStatus".equals(p.get("function"))) {
			code = 1;
			message = "unknown function";
		} else if (!s.users.containsKey(StandInServer.num(p.get("userId"), 0))) {
			code = 2;
			message = "user not found";
		} else {
			code = 0;
			message = String.valueOf(CimServer.statusOf(StandInServer.num(p.get("userId"), 0)));
		}
		return ("<cim><result code=\"" + code + "\" message=\"" + message + "\"/></cim>").getBytes(StandardCharsets.UTF_8);
	}
}
