// Stand-in servers' entry and shared helpers: starts the pay server (127.0.0.1:8180), the platform
// web server (127.0.0.1:8080), the QualeLio account server (127.0.0.1:8280) and the port-80 server
// (image, d.cn hosts) on loopback only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Servers {
	public static final int PAY_PORT = 8180, PLATFORM_PORT = 8080, QUALELIO_PORT = 8280, WEB_PORT = 80;
	private static boolean started;

	/** Starts every stand-in server once; later calls do nothing. */
	public static synchronized void start() {
		if (started) return;
		serve(PAY_PORT, PayServer::handle);
		serve(PLATFORM_PORT, PlatformServer::handle);
		serve(QUALELIO_PORT, QualeLioServer::handle);
		serve(WEB_PORT, ex -> {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
			if (host.endsWith("d.cn") || host.equals("189hi.cn")) DcnServer.handle(ex, host);
			else ImageServer.handle(ex);
		});
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in servers on 127.0.0.1:" + PAY_PORT + ", " + PLATFORM_PORT + ", " + QUALELIO_PORT + ", " + WEB_PORT);
		Thread.currentThread().join();
	}

	interface Handler { void handle(HttpExchange ex) throws Exception; }

	private static void serve(int port, Handler h) {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.createContext("/", (HttpHandler) ex -> {
				try {
					h.handle(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e));
				} finally {
					ex.close();
				}
			});
			s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-" + port); t.setDaemon(true); return t; }));
			s.start();
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
		}
	}

	/** Query and form-body parameters (UTF-8), body values win. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), m);
		parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), m);
		return m;
	}

	static void parse(String q, Map<String, String> m) {
		if (q == null || q.isEmpty()) return;
		for (String p : q.split("&")) {
			int i = p.indexOf('=');
			if (i < 0) m.put(dec(p), ""); else m.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
		}
	}

	static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); }

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(body); }
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An ordered map from alternating keys and values. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * JSON text of maps, collections, strings, numbers, booleans and null. '%' and '+' are written
	 * as \\u escapes, since the pay client URL-decodes the whole answer before parsing it.
	 */
	static String json(Object v) {
		if (v == null) return "null";
		if (v instanceof Number || v instanceof Boolean) return v.toString();
		StringBuilder sb = new StringBuilder();
		if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (v instanceof Collection) {
			for (Object o : (Collection<?>) v) sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char c : v.toString().toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20 || c == '%' || c == '+') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}
}
