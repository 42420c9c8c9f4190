// Stand-in for the QualeLio account server (the app's meta-data QualeLioHost, here 127.0.0.1:8280):
// GET /?service=1012&...&sign_type=MD5&sign=... checks the MD5 sign over the other fields (sorted,
// then "&key=" + KEY), gives each gameid + udid one game user_id and a new session per login.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static standin.Servers.*;

public final class QualeLioServer {
	/** The login key the client signs with (AccountParams). */
	public static String KEY = "YOUR_LOGIN_KEY";
	public static final int E_SIGN = 1001, E_SERVICE = 1002, E_PARAM = 1003;
	/** gameid:udid -> user_id. */
	public static final Map<String, String> ACCOUNTS = new LinkedHashMap<>();
	/** session -> user_id. */
	public static final Map<String, String> SESSIONS = new LinkedHashMap<>();

	public static synchronized void reset() { ACCOUNTS.clear(); SESSIONS.clear(); }

	static void handle(HttpExchange ex) throws Exception {
		Map<String, String> p = params(ex);
		send(ex, 200, "application/json", json(login(p)));
	}

	static synchronized Map<String, Object> login(Map<String, String> p) {
		Map<String, String> signed = new TreeMap<>(p);
		signed.remove("sign");
		signed.remove("sign_type");
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
		if (!"MD5".equals(p.get("sign_type")) || !md5(s + "key=" + KEY).equalsIgnoreCase(p.get("sign")))
			return obj("result", E_SIGN, "err_desc", "sign error");
		if (!"1012".equals(p.get("service"))) return obj("result", E_SERVICE, "err_desc", "no such service");
		String game = p.getOrDefault("gameid", ""), udid = p.getOrDefault("udid", "");
		if (game.isEmpty() || udid.isEmpty()) return obj("result", E_PARAM, "err_desc", "gameid and udid required");
		String userId = ACCOUNTS.computeIfAbsent(game + ":" + udid, k -> String.valueOf(50000001 + ACCOUNTS.size()));
		String session = UUID.randomUUID().toString().replace("-", "");
		SESSIONS.put(session, userId);
		return obj("result", 0, "user_id", userId, "session", session);
	}
}
