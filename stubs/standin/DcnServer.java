// Stand-in for the DownJoy (d.cn) servers: connect.d.cn (https, port 443: login page, member logout),
// zf.d.cn (port 80: web cashier page) and 189hi.cn (port 80: Alipay order feed). Members, tokens and
// orders in memory.
// The cashier leaves every order unpaid; a test may set `paid`, then it redirects to the order's bakurl.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.Servers.*;

public final class DcnServer {
	/** app_id -> app key (logout sig = md5(token + "|" + appKey)). */
	public static final Map<String, String> APP_KEYS = new LinkedHashMap<>(Map.of("YOUR_APP_ID", "YOUR_APP_KEY"));
	/** Merchant key of the pay calls' verstring. */
	public static String MERCHANT_KEY = "YOUR_MERCHANT_KEY";
	/** username -> {mid, password, nickname}. */
	public static final Map<String, String[]> MEMBERS = new LinkedHashMap<>();
	public static final Map<String, String> TOKENS = new LinkedHashMap<>();
	/** Alipay orders asked for on 189hi.cn, each the params sent. */
	public static final List<Map<String, String>> ORDERS = new ArrayList<>();
	/** Set only by tests: the cashier pays each order and redirects to bakurl?result=1&eif=..&uif=.. */
	public static boolean paid;

	public static synchronized void addMember(String username, String password, String nickname) {
		MEMBERS.put(username, new String[] { String.valueOf(20000 + MEMBERS.size() + 1), password, nickname });
	}

	public static synchronized String issueToken(String username) {
		String t = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(t, username);
		return t;
	}

	public static synchronized void reset() { MEMBERS.clear(); TOKENS.clear(); ORDERS.clear(); paid = false; }

	static void handle(HttpExchange ex, String host) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		synchronized (DcnServer.class) {
			if (path.equals("/open/login.html")) login(ex, p);
			else if (path.equals("/open/member/logout")) {
				String key = APP_KEYS.get(p.get("app_id")), t = p.getOrDefault("token", "");
				Object a = key == null || !md5(t + "|" + key).equals(p.get("sig")) ? obj("error_code", "101", "error_msg", "bad sig")
						: TOKENS.remove(t) == null ? obj("error_code", "102", "error_msg", "invalid token") : obj("error_code", "0");
				send(ex, 200, "application/json", json(a));
			} else if (path.equals("/189pay2/wap2paylist.do")) {
				boolean ok = sig(p, "mid", "gid", "sid", "uif", "utp", "eif", "bakurl", "timestamp");
				if (ok && paid) redirect(ex, p.get("bakurl") + "?result=1&eif=" + enc(p.get("eif")) + "&uif=" + enc(p.get("uif")));
				else send(ex, ok ? 200 : 403, "text/html", ok ? "<html><body>订单 " + PlatformServer.esc(p.getOrDefault("eif", ""))
						+ "：未支付</body></html>" : "<html><body>verstring error</body></html>");
			} else if (path.equals("/189pay2/alipayjava_feed.do")) {
				if (!sig(p, "mid", "gid", "sid", "uif", "utp", "uip", "eif", "amount", "timestamp")) send(ex, 200, "text/plain", "result=0&msg=" + enc("verstring error"));
				else {
					ORDERS.add(p);
					String info = "out_trade_no=\"" + p.get("eif") + "\"&subject=\"" + p.get("subject") + "\"&body=\"" + p.get("body") + "\"&total_fee=\"" + p.get("amount") + "\"";
					send(ex, 200, "text/plain", "result=1&msg=ok&info=" + enc(info));
				}
			} else send(ex, 404, "text/plain", "not found on " + host);
		}
	}

	/** verstring = md5 of "k1=v1&...&merchantkey=KEY" over the given keys. */
	private static boolean sig(Map<String, String> p, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) sb.append(k).append('=').append(p.getOrDefault(k, "")).append('&');
		return md5(sb.append("merchantkey=").append(MERCHANT_KEY).toString()).equals(p.get("verstring"));
	}

	/** GET: the sign-in form; POST: redirects to redirect_uri with token, mid, username, nickname or an error. */
	private static void login(HttpExchange ex, Map<String, String> p) throws Exception {
		String back = p.getOrDefault("redirect_uri", "djconnect://success");
		if (!ex.getRequestMethod().equals("POST")) {
			StringBuilder h = new StringBuilder("<html><body><form method=\"post\" action=\"/open/login.html\">");
			for (Map.Entry<String, String> e : p.entrySet())
				h.append("<input type=\"hidden\" name=\"").append(PlatformServer.esc(e.getKey())).append("\" value=\"").append(PlatformServer.esc(e.getValue())).append("\">");
			send(ex, 200, "text/html", h.append("<input name=\"username\"><input name=\"password\" type=\"password\"><input type=\"submit\"></form>")
					.append("<a href=\"djconnect://cancel\">取消</a></body></html>").toString());
			return;
		}
		String[] m = MEMBERS.get(p.getOrDefault("username", ""));
		if (m == null || !m[1].equals(p.get("password"))) { redirect(ex, back + "?error_code=200&error_msg=" + enc("wrong username or password")); return; }
		redirect(ex, back + "?token=" + issueToken(p.get("username")) + "&mid=" + m[0] + "&username=" + enc(p.get("username")) + "&nickname=" + enc(m[2]));
	}
}
