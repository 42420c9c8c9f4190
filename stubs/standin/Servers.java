// Stand-in servers' entry and shared helpers: starts the pay server (https, 127.0.0.1:8180), the
// platform web server (https, 127.0.0.1:8080), the QualeLio account server (127.0.0.1:8280), the
// port-80 server (image, zf.d.cn, 189hi.cn) and the port-443 server (https, connect.d.cn) on
// loopback only. The https ones use a self-signed certificate made once per JVM, which the JVM trusts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Servers {
	public static final int PAY_PORT = 8180, PLATFORM_PORT = 8080, QUALELIO_PORT = 8280, WEB_PORT = 80, TLS_WEB_PORT = 443;
	private static final String STORE_PASSWORD = "standin";
	private static boolean started;

	/** Starts every stand-in server once; later calls do nothing. */
	public static synchronized void start() {
		if (started) return;
		SSLContext tls = tls();
		serve(PAY_PORT, tls, PayServer::handle);
		serve(PLATFORM_PORT, tls, PlatformServer::handle);
		serve(QUALELIO_PORT, null, QualeLioServer::handle);
		serve(WEB_PORT, null, ex -> {
			String host = host(ex);
			if (host.equals("zf.d.cn") || host.equals("189hi.cn")) DcnServer.handle(ex, host);
			else ImageServer.handle(ex);
		});
		serve(TLS_WEB_PORT, tls, ex -> DcnServer.handle(ex, host(ex)));
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in servers on 127.0.0.1:" + PAY_PORT + ", " + PLATFORM_PORT + ", " + QUALELIO_PORT + ", " + WEB_PORT + ", " + TLS_WEB_PORT);
		Thread.currentThread().join();
	}

	interface Handler { void handle(HttpExchange ex) throws Exception; }

	/** The request's host name, lower case, without its port. */
	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
	}

	/**
	 * A key pair and self-signed certificate for the stand-in host names, made by the JDK's keytool.
	 * The JVM's TLS clients trust it (trust-store settings, default context) and keep their checks.
	 */
	private static SSLContext tls() {
		try {
			File store = File.createTempFile("standin", ".p12");
			store.delete();
			store.deleteOnExit();
			Process p = new ProcessBuilder(Arrays.asList(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-alias", "standin",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in servers",
					"-ext", "SAN=dns:mobile.platform.example,dns:connect.d.cn,ip:127.0.0.1,dns:localhost")).redirectErrorStream(true).start();
			String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
			System.setProperty("javax.net.ssl.trustStore", store.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(store)) { ks.load(in, STORE_PASSWORD.toCharArray()); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, STORE_PASSWORD.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			// The JDK's TLS sets up its named groups once, when first used: let it do so now, before
			// Robolectric may put Conscrypt first, whose EC parameters refuse the JDK's binary curves.
			c.createSSLEngine();
			SSLContext.setDefault(c);
			HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
			return c;
		} catch (Exception e) {
			throw new IllegalStateException("cannot make the stand-in servers' certificate", e);
		}
	}

	/** Serves h on 127.0.0.1:port, over TLS with tls when it is given. */
	private static void serve(int port, SSLContext tls, Handler h) {
		try {
			InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
			HttpServer s;
			if (tls == null) s = HttpServer.create(at, 0);
			else {
				HttpsServer https = HttpsServer.create(at, 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls));
				s = https;
			}
			s.createContext("/", ex -> {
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
