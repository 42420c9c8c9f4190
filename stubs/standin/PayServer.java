// Stand-in for the game's pay server (https on PayHostName:PayPort, here 127.0.0.1:8180): accounts, tokens,
// balances, gold packages, orders, invoices, activation codes, shares, the update check and the
// patch / APK / lib downloads, all kept in memory and answered from what the client sent.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import static standin.Servers.*;

/**
 * Keeps accounts, tokens, gold packages, orders, activation codes, shares, patches and downloads
 * in static in-memory maps, and answers the pay client's calls from them under the class lock.
 * handle serves /patch/ and /download/ bytes directly, honouring one "bytes=a-b" Range. Every
 * other path goes through answer, which checks an MD5 sign of screenName, time and SIGN (for
 * /share, of the token with one of the share salts) and throws Fail, which handle turns into a
 * returnStatus "-1" answer carrying the error code. Tokens come from this class or from
 * PlatformServer, and a platform member gets an account on first use. The public setters and reset
 * change the same state the handlers read.
 */
public final class PayServer {
	/** Secret of the common "sign" param; the app reads the same value from its meta-data. */
	public static String SIGN = "dragonattack-sign";
	/** Salts of the /share sign (md5(accessToken + salt + gameCode + "_" + time)): the channel connection's and the shell's. */
	public static final List<String> SHARE_SALTS = List.of("_SIGN_SALT_PLACEHOLDER_", "_greategame_");
	public static final int E_SIGN = 1, E_NOT_FOUND = 200, E_IN_USE = 228, E_TOKEN = 300, E_NO_SUCH = 404,
			E_BALANCE = 402, E_ORDER_STATE = 409, E_NAME = 500;
	/** Event dates and invoice times are written in this form (GMT+8). */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final class Account {
		public final String screenName;
		public String passwd, nickName, email, avatarUrl, usedCode;
		public double balance;
		public int gems;
		public final Set<String> chargedPackages = new HashSet<>();
		public final List<Map<String, Object>> invoices = new ArrayList<>();
		Account(String screenName, String passwd) { this.screenName = screenName; this.passwd = passwd; nickName = screenName; }
	}

	public static final class Order {
		public final String orderNO, screenName, packageId;
		public String status = "pending", numberNO;
		Order(String orderNO, String screenName, String packageId) { this.orderNO = orderNO; this.screenName = screenName; this.packageId = packageId; }
	}

	public static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
	public static final Map<String, String> TOKENS = new LinkedHashMap<>();
	/** Gold packages, each a map of the keys GoldPackage reads ("isFirst" is added per account). */
	public static final List<Map<String, Object>> PACKAGES = new ArrayList<>();
	public static final Map<String, Order> ORDERS = new LinkedHashMap<>();
	/** Activation code -> {open from, expires at} (ms). */
	public static final Map<String, long[]> CODES = new LinkedHashMap<>();
	public static final List<Map<String, Object>> SHARES = new ArrayList<>();
	/** Game patches (file name -> bytes) offered in the login answer, served at /patch/name. */
	public static final Map<String, byte[]> PATCHES = new LinkedHashMap<>();
	public static final Map<String, Float> PATCH_VERSIONS = new LinkedHashMap<>();
	/** Files served at /download/name (APK, lib). */
	public static final Map<String, byte[]> DOWNLOADS = new LinkedHashMap<>();
	public static int apkVersionCode;
	public static boolean apkForceUpdate;
	public static String apkFile, libVersionCode, libFile, strategy = "UPDATE", msg = "", gameKiller = "";
	private static int seq;

	static { seedPackages(); }

	public static synchronized Account addAccount(String screenName, String passwd) {
		Account a = new Account(screenName, passwd);
		ACCOUNTS.put(screenName, a);
		return a;
	}

	public static synchronized Account account(String screenName) { return ACCOUNTS.get(screenName); }

	/** Sets the balance, making the account (no password) if it does not exist yet. */
	public static synchronized void setBalance(String screenName, double balance) { acc(screenName).balance = balance; }

	private static Account acc(String screenName) {
		Account a = ACCOUNTS.get(screenName);
		if (a != null) return a;
		a = addAccount(screenName, "");
		PlatformServer.Member m = PlatformServer.member(screenName);
		if (m != null) a.nickName = m.nickName;
		return a;
	}

	/** A token for an existing account, as gameLogin would issue it. */
	public static synchronized String issueToken(String screenName) {
		String t = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(t, screenName);
		return t;
	}

	public static synchronized void addInvoice(String screenName, int type, double amount, long time) {
		acc(screenName).invoices.add(obj("itemId", "I" + (++seq), "type", type, "amount", amount, "time", time));
	}

	public static synchronized void addActiveCode(String code, long openFrom, long expiresAt) { CODES.put(code, new long[] { openFrom, expiresAt }); }

	public static synchronized void addPatch(String fileName, float version, byte[] data) {
		PATCHES.put(fileName, data);
		PATCH_VERSIONS.put(fileName, version);
	}

	/** The newest APK: clients whose "ver" is lower are told to update. */
	public static synchronized void setApk(int versionCode, boolean force, String fileName, byte[] data) {
		apkVersionCode = versionCode;
		apkForceUpdate = force;
		apkFile = fileName;
		DOWNLOADS.put(fileName, data);
	}

	/** The newest game lib: clients that send a lower "libVer" (or none) are told to update. */
	public static synchronized void setLib(String versionCode, String fileName, byte[] data) {
		libVersionCode = versionCode;
		libFile = fileName;
		DOWNLOADS.put(fileName, data);
	}

	/** Names of the cheat-tool processes the client must kill (sent as "gameKiller"). */
	public static synchronized void setGameKiller(String... names) { gameKiller = String.join(",", names); }

	public static synchronized void reset() {
		ACCOUNTS.clear(); TOKENS.clear(); ORDERS.clear(); CODES.clear(); SHARES.clear();
		PATCHES.clear(); PATCH_VERSIONS.clear(); DOWNLOADS.clear();
		apkVersionCode = 0; apkForceUpdate = false; apkFile = libVersionCode = libFile = null;
		strategy = "UPDATE"; msg = gameKiller = "";
		seedPackages();
	}

	public static synchronized void seedPackages() {
		PACKAGES.clear();
		PACKAGES.add(pack("1", "60宝石", 60, 6, 0));
		PACKAGES.add(pack("2", "300宝石", 300, 30, 30));
		PACKAGES.add(pack("3", "980宝石", 980, 98, 120));
		Map<String, Object> e = pack("4", "限时礼包", 600, 60, 60);
		long now = System.currentTimeMillis(), day = 86400000L;
		e.putAll(obj("type", 2, "petId", 101, "petName", "火龙", "gameGold", 50000, "energy", 1, "friendPoint", 100,
				"eventStartDate", format(now - day), "eventEndDate", format(now + 7 * day)));
		PACKAGES.add(e);
	}

	private static Map<String, Object> pack(String id, String name, int golds, double cost, double bonus) {
		return obj("id", id, "name", name, "desc", name, "descriptionKey", "package_" + id, "financeid", "F" + id,
				"golds", golds, "cost", cost, "bonus", bonus, "discount", 0, "type", 1, "petId", 0, "gameGold", 0,
				"energy", 0, "friendPoint", 0, "unitPrice", String.format("%.2f", cost / golds), "petName", "");
	}

	static String format(long t) {
		SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
		f.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return f.format(new Date(t));
	}

	static final class Fail extends Exception {
		final int code;
		Fail(int code, String m) { super(m); this.code = code; }
	}

	static void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/patch/") || path.startsWith("/download/")) {
			byte[] b;
			synchronized (PayServer.class) { b = (path.startsWith("/patch/") ? PATCHES : DOWNLOADS).get(path.substring(path.indexOf('/', 1) + 1)); }
			if (b == null) send(ex, 404, "text/plain", "not found");
			else sendRange(ex, b);
			return;
		}
		Map<String, String> p = params(ex);
		String base = "https://" + ex.getRequestHeaders().getFirst("Host");
		Object answer;
		try {
			synchronized (PayServer.class) { answer = answer(path, p, base); }
		} catch (Fail f) {
			answer = obj("returnStatus", "-1", "errorCode", f.code, "errorMessage", f.getMessage());
		}
		send(ex, 200, "application/json", json(answer));
	}

	/** Whole file, or the part a "Range: bytes=a-b" header asks for. */
	static void sendRange(HttpExchange ex, byte[] b) throws java.io.IOException {
		String r = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (r == null || !r.startsWith("bytes=") || b.length == 0) { send(ex, 200, "application/octet-stream", b); return; }
		String[] se = r.substring(6).split("-", -1);
		int s = Integer.parseInt(se[0].trim()), e = se[1].trim().isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(se[1].trim()));
		ex.getResponseHeaders().set("Content-Range", "bytes " + s + "-" + e + "/" + b.length);
		send(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(b, s, e + 1));
	}

	private static Object answer(String path, Map<String, String> p, String base) throws Fail {
		String scrn = p.getOrDefault("screenName", ""), token = p.get("accessToken");
		if (path.equals("/share")) {
			if (SHARE_SALTS.stream().noneMatch(salt -> md5(token + salt + p.get("gameCode") + "_" + p.get("time")).equals(p.get("sign")))) throw new Fail(E_SIGN, "bad sign");
			Account a = byToken(token, scrn);
			SHARES.add(obj("screenName", a.screenName, "gameCode", p.get("gameCode"), "time", p.get("time")));
			return ok();
		}
		if (!md5(scrn + "_" + p.get("time") + "_" + SIGN).equals(p.get("sign"))) throw new Fail(E_SIGN, "bad sign");
		String action = p.getOrDefault("actionType", "");
		switch (path) {
		case "/account": {
			if (!scrn.matches("[A-Za-z0-9_@.\\-]{1,64}")) throw new Fail(E_NAME, "screenName has illegal characters");
			if (ACCOUNTS.containsKey(scrn) || PlatformServer.member(scrn) != null) throw new Fail(E_IN_USE, "screenName in use");
			Account a = addAccount(scrn, p.getOrDefault("passwd", ""));
			if (p.get("nickName") != null) a.nickName = p.get("nickName");
			a.email = p.get("email");
			a.avatarUrl = p.get("avatarUrl");
			return session(a, issueToken(scrn), true, p, base);
		}
		case "/gameLogin": {
			if (token != null && !token.isEmpty() && known(token) != null) return session(byToken(token, null), token, false, p, base);
			Account a = ACCOUNTS.get(scrn);
			if (a == null || !a.passwd.equals(p.get("passwd"))) throw new Fail(E_NOT_FOUND, "account not found or wrong password");
			return session(a, issueToken(scrn), false, p, base);
		}
		case "/version":
			return with(ok(), version(p, base));
		case "/activeCode": {
			boolean byTok = token != null && known(token) != null;
			Account a = byTok ? byToken(token, scrn) : ACCOUNTS.get(scrn);
			if (a == null || !byTok && !a.passwd.equals(p.get("passwd"))) throw new Fail(E_TOKEN, "invalid account");
			return with(ok(), obj("code", activate(a, p.getOrDefault("code", ""))));
		}
		case "/payProxy":
			return payProxy(action, byToken(token, scrn), p);
		}
		throw new Fail(E_NO_SUCH, "no such call " + path);
	}

	/** Uses an activation code for an account; throws the reason when it can't be used. */
	private static String activate(Account a, String code) throws Fail {
		long[] c = CODES.get(code);
		long now = System.currentTimeMillis();
		if (c == null) throw new Fail(8805, "no such code");
		if (ACCOUNTS.values().stream().anyMatch(o -> code.equals(o.usedCode))) throw new Fail(8803, "code already used");
		if (a.usedCode != null) throw new Fail(8801, "one code per account");
		if (now < c[0]) throw new Fail(8804, "code not open yet");
		if (now > c[1]) throw new Fail(8802, "code expired");
		a.usedCode = code;
		return code;
	}

	/** The platform's activation page: uses the code for the member a platform token belongs to; null, or why not. */
	public static synchronized String activateForToken(String token, String code) {
		try {
			activate(byToken(token, null), code);
			return null;
		} catch (Fail f) {
			return f.getMessage();
		}
	}

	private static Object payProxy(String action, Account a, Map<String, String> p) throws Fail {
		switch (action) {
		case "package": {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> pk : PACKAGES) {
				Map<String, Object> m = new LinkedHashMap<>(pk);
				m.put("gameCode", p.get("gameCode"));
				m.put("source", p.get("source"));
				m.put("currency", p.get("currency"));
				m.put("isFirst", String.valueOf(!a.chargedPackages.contains(pk.get("id"))));
				// Gfan quotes in its own coupons, ten to the yuan.
				if ("GFAN".equals(p.get("currency"))) m.put("cost", ((Number) pk.get("cost")).doubleValue() * 10);
				list.add(m);
			}
			return with(ok(), obj("balance", a.balance, "packages", list));
		}
		case "balance":
			return with(ok(), obj("balance", a.balance));
		case "requestOrder": {
			Map<String, Object> pk = pack(p.get("package"));
			Order o = new Order("O" + System.currentTimeMillis() + (++seq), a.screenName, (String) pk.get("id"));
			ORDERS.put(o.orderNO, o);
			return with(ok(), obj("orderNO", o.orderNO, "orderInfo", "out_trade_no=\"" + o.orderNO + "\"&subject=\"" + pk.get("name")
					+ "\"&body=\"" + pk.get("desc") + "\"&total_fee=\"" + pk.get("cost") + "\""));
		}
		case "transfer": {
			Map<String, Object> pk = pack(p.get("package"));
			double cost = ((Number) pk.get("cost")).doubleValue();
			if (a.balance < cost) throw new Fail(E_BALANCE, "balance too low");
			a.balance -= cost;
			deliver(a, pk);
			addInvoice(a.screenName, 2, cost, System.currentTimeMillis());
			return with(ok(), obj("errorCode", 0, "errorMessage", "", "balance", a.balance));
		}
		case "chargeFromGame": {
			Map<String, Object> pk = pack(p.get("package"));
			Order o = ORDERS.get(p.getOrDefault("orderNO", ""));
			if (o == null) ORDERS.put(p.getOrDefault("orderNO", ""), o = new Order(p.getOrDefault("orderNO", ""), a.screenName, (String) pk.get("id")));
			if (!o.status.equals("pending") || !o.screenName.equals(a.screenName) || !o.packageId.equals(pk.get("id"))) throw new Fail(E_ORDER_STATE, "order not pending for this package");
			o.status = "paid";
			o.numberNO = p.get("numberNO");
			deliver(a, pk);
			addInvoice(a.screenName, 1, ((Number) pk.get("cost")).doubleValue(), System.currentTimeMillis());
			return with(ok(), obj("errorCode", 0, "errorMessage", "", "balance", a.balance));
		}
		case "credit": {
			Order o = pending(a, p.get("orderNO"));
			o.status = "paid";
			o.numberNO = p.get("numberNO");
			double cost = ((Number) pack(o.packageId).get("cost")).doubleValue();
			a.balance += cost;
			addInvoice(a.screenName, 1, cost, System.currentTimeMillis());
			return with(ok(), obj("balance", a.balance));
		}
		case "cancelOrder":
			pending(a, p.get("orderNO")).status = "cancelled";
			return ok();
		case "listInvoice": {
			String per = p.getOrDefault("period", "").toLowerCase();
			int days = per.equals("day") ? 1 : per.equals("week") ? 7 : per.equals("month") ? 30 : per.matches("\\d+") ? Integer.parseInt(per) : 0;
			long from = days == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - days * 86400000L;
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> i : a.invoices)
				if ((Long) i.get("time") >= from) list.add(with(new LinkedHashMap<>(i), obj("time", format((Long) i.get("time")))));
			return with(ok(), obj("list", list));
		}
		}
		throw new Fail(E_NO_SUCH, "no such actionType " + action);
	}

	private static void deliver(Account a, Map<String, Object> pk) {
		int golds = ((Number) pk.get("golds")).intValue();
		a.gems += a.chargedPackages.add((String) pk.get("id")) ? 2 * golds : golds;
	}

	private static Order pending(Account a, String orderNO) throws Fail {
		Order o = ORDERS.get(orderNO);
		if (o == null || !o.screenName.equals(a.screenName)) throw new Fail(E_NO_SUCH, "no such order");
		if (!o.status.equals("pending")) throw new Fail(E_ORDER_STATE, "order is " + o.status);
		return o;
	}

	private static Map<String, Object> pack(String id) throws Fail {
		for (Map<String, Object> pk : PACKAGES) if (pk.get("id").equals(id)) return pk;
		throw new Fail(E_NO_SUCH, "no such package");
	}

	/** Screen name of a token issued here or by the platform web server, else null. */
	private static String known(String token) {
		String s = TOKENS.get(token);
		return s != null ? s : PlatformServer.tokenUser(token);
	}

	/** The account a token belongs to (a platform member gets an account on first use). */
	private static Account byToken(String token, String scrn) throws Fail {
		String s = token == null ? null : known(token);
		if (s == null || scrn != null && !scrn.isEmpty() && !scrn.equals(s)) throw new Fail(E_TOKEN, "invalid accessToken");
		return acc(s);
	}

	private static Map<String, Object> session(Account a, String token, boolean newUser, Map<String, String> p, String base) {
		List<Object> patches = new ArrayList<>();
		for (String f : PATCHES.keySet()) patches.add(obj("fileName", f, "zipUrl", base + "/patch/" + f, "version", PATCH_VERSIONS.get(f)));
		return with(ok(), obj("accessToken", token, "screenName", a.screenName, "nickName", a.nickName, "userId", a.screenName,
				"newUser", newUser, "balance", a.balance, "versionInfo", version(p, base), "gameVersionList", patches));
	}

	/** The VersionInfo keys for the client that sent "ver" (APK version code) and "libVer". */
	private static Map<String, Object> version(Map<String, String> p, String base) {
		Map<String, Object> v = new LinkedHashMap<>();
		boolean apk = apkFile != null && apkVersionCode > num(p.get("ver"));
		boolean lib = libFile != null && (p.get("libVer") == null || num(libVersionCode) > num(p.get("libVer")));
		v.put("apkNeedUpdate", apk);
		if (apk) v.putAll(obj("apkVersionCode", String.valueOf(apkVersionCode), "apkUpdateURL", base + "/download/" + apkFile, "apkForceUpdate", apkForceUpdate));
		v.put("libNeedUpdate", lib);
		if (lib) v.putAll(obj("libVersionCode", libVersionCode, "libUpdateURL", base + "/download/" + libFile));
		return with(v, obj("strategy", strategy, "msg", msg, "gameKiller", gameKiller));
	}

	private static double num(String s) {
		try { return Double.parseDouble(s); } catch (Exception e) { return 0; }
	}

	private static Map<String, Object> ok() { return obj("returnStatus", "0"); }

	private static Map<String, Object> with(Map<String, Object> m, Map<String, Object> more) { m.putAll(more); return m; }
}
