// Stand-in for the platform web server (https on mobile.platform.example:8080, 127.0.0.1:8080): members,
// the /mobile/login web page that redirects to hlconnect://success, the /mobile/activeCD page (the pay
// server's activation codes), and /open/member/{info,logout}.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static standin.Servers.*;

/**
 * Keeps members and their sign-in tokens in memory under the class lock. handle passes
 * /mobile/activeCD to PayServer's activation outside that lock. It serves the /mobile/login form,
 * or checks a posted sign-in and redirects with a new token or errorCode 200. For other paths it
 * looks up the accessToken and returns member info, removes the token on logout, or returns
 * errorCode 401 or 404.
 */
public final class PlatformServer {
	public static final class Member {
		public final String userId, screenName, password;
		public String nickName;
		Member(String userId, String screenName, String password, String nickName) { this.userId = userId; this.screenName = screenName; this.password = password; this.nickName = nickName; }
	}

	public static final Map<String, Member> MEMBERS = new LinkedHashMap<>();
	public static final Map<String, String> TOKENS = new LinkedHashMap<>();

	public static synchronized Member addMember(String screenName, String password, String nickName) {
		Member m = new Member(String.valueOf(10000 + MEMBERS.size() + 1), screenName, password, nickName);
		MEMBERS.put(screenName, m);
		return m;
	}

	public static synchronized Member member(String screenName) { return MEMBERS.get(screenName); }

	/** A token for a member, as a sign-in on /mobile/login would issue it. */
	public static synchronized String issueToken(String screenName) {
		String t = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(t, screenName);
		return t;
	}

	public static synchronized String tokenUser(String token) { return token == null ? null : TOKENS.get(token); }

	public static synchronized void reset() { MEMBERS.clear(); TOKENS.clear(); }

	static void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		if (path.equals("/mobile/activeCD")) { activeCD(ex, p); return; }
		synchronized (PlatformServer.class) {
			if (path.equals("/mobile/login")) { login(ex, p); return; }
			String s = TOKENS.get(p.get("accessToken"));
			Member m = s == null ? null : MEMBERS.get(s);
			Object answer;
			if (m == null) answer = obj("errorCode", "401", "errorMsg", "invalid accessToken");
			else if (path.equals("/open/member/info"))
				answer = obj("errorCode", "0", "accessToken", p.get("accessToken"), "userId", m.userId, "nickName", m.nickName, "screenName", m.screenName);
			else if (path.equals("/open/member/logout")) {
				TOKENS.remove(p.get("accessToken"));
				answer = obj("errorCode", "0");
			} else answer = obj("errorCode", "404", "errorMsg", "no such call");
			send(ex, 200, "application/json", json(answer));
		}
	}

	/** GET: the sign-in form; POST: checks the member and redirects to redirect_uri with the session or an errorCode. */
	private static void login(HttpExchange ex, Map<String, String> p) throws Exception {
		String back = p.getOrDefault("redirect_uri", "hlconnect://success");
		if (!ex.getRequestMethod().equals("POST")) {
			StringBuilder h = new StringBuilder("<html><body><form method=\"post\" action=\"/mobile/login\">");
			for (Map.Entry<String, String> e : p.entrySet())
				h.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\">");
			h.append("<input name=\"screenName\"><input name=\"password\" type=\"password\"><input type=\"submit\" value=\"登录\"></form>")
					.append("<a href=\"hlconnect://cancel\">取消</a></body></html>");
			send(ex, 200, "text/html", h.toString());
			return;
		}
		Member m = MEMBERS.get(p.getOrDefault("screenName", ""));
		if (m == null || !m.password.equals(p.get("password"))) {
			redirect(ex, back + "?errorCode=200&errorMsg=" + enc("account not found or wrong password"));
			return;
		}
		redirect(ex, back + "?accessToken=" + issueToken(m.screenName) + "&userId=" + m.userId + "&nickName=" + enc(m.nickName)
				+ "&screenName=" + enc(m.screenName) + "&objId=" + enc(p.getOrDefault("objId", "").isEmpty() ? m.userId : p.get("objId")));
	}

	/** GET: the activation form; POST: uses the code for the member of the accessToken and tells the outcome. */
	private static void activeCD(HttpExchange ex, Map<String, String> p) throws Exception {
		String h;
		if (!ex.getRequestMethod().equals("POST"))
			h = "<form method=\"post\" action=\"/mobile/activeCD\"><input type=\"hidden\" name=\"accessToken\" value=\""
					+ esc(p.getOrDefault("accessToken", "")) + "\"><input name=\"code\"><input type=\"submit\" value=\"激活\"></form>";
		else {
			String why = PayServer.activateForToken(p.get("accessToken"), p.getOrDefault("code", "").trim());
			h = "<p>" + esc(why == null ? "code accepted" : why) + "</p>";
		}
		send(ex, 200, "text/html", "<html><body>" + h + "</body></html>");
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); }
}
