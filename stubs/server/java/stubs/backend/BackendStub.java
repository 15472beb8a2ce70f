/*
 * Stand-in back end (test support, not part of the app). Replaces, on this machine, the app's
 * back-end server (the DTA endpoints, /Ops /Data /Files) and the outside
 * services the app's code names (EMR API, SMS gateway, payment page, HubSpot, Stripe, Google
 * distance matrix, image host, and the SMTP server JavaMailAPI sends to). One HTTPS listener serves
 * every host name and routes by the Host header; a second listener speaks SMTP with STARTTLS.
 *
 * The app is pointed at it by settings only: res/values/server.xml names the back-end host, the
 * JVM gets -Djdk.net.hosts.file=stubs/server/hosts (every named host -> 127.0.0.1) and
 * -Djavax.net.ssl.trustStore=stubs/server/certs/truststore.p12 (made by stubs/server/make-cert.sh).
 *
 * System properties (all optional):
 *   backend.stub.port       HTTPS port, default 443
 *   backend.stub.smtpPort   SMTP (STARTTLS) port, default 587
 *   backend.stub.data       data folder, default stubs/server/data
 *   backend.stub.keystore   key store (PKCS12), default stubs/server/certs/server.p12
 *   backend.stub.storepass  its password, default changeit
 */
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class BackendStub {

	/** Hosts served by Outside; every other host name reaching the listener is the back end. */
	static final List<String> OUTSIDE_HOSTS = Arrays.asList("maps.googleapis.com", "images.example",
			"api.stripe.com", "pay.example", "payments.example", "api.emr.example", "api.hubapi.com",
			"sms.example");

	private static HttpsServer sServer;
	private static Smtp sSmtp;
	private static Backend sBackend;
	private static Outside sOutside;

	private BackendStub() {
	}

	/** Starts both listeners (once); returns when they accept connections. */
	public static synchronized void start() throws Exception {
		if (sServer != null) return;
		File data = new File(System.getProperty("backend.stub.data", "stubs/server/data"));
		SSLContext ssl = sslContext();
		sBackend = new Backend(data);
		sOutside = new Outside(data, sBackend);
		int port = Integer.getInteger("backend.stub.port", 443);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", BackendStub::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		Smtp smtp = new Smtp(ssl, Integer.getInteger("backend.stub.smtpPort", 587), sBackend.mailAccounts());
		smtp.start();
		sServer = server;
		sSmtp = smtp;
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			((java.util.concurrent.ExecutorService) sServer.getExecutor()).shutdownNow();
			sSmtp.stop();
		}
		sServer = null;
		sSmtp = null;
		sBackend = null;
		sOutside = null;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Back-end stand-in listening: HTTPS on port " + Integer.getInteger("backend.stub.port", 443)
				+ ", SMTP/STARTTLS on port " + Integer.getInteger("backend.stub.smtpPort", 587) + ". Ctrl-C stops it.");
		Thread.currentThread().join();
	}

	// ---- test helpers: what a test may set or read besides the HTTP interface ----

	/** The configuration document answers this value for the element of this name (e.g. NewAndroidVersion), and a new Updated time, as when the back office edits it. */
	public static void setConfigValue(String name, String value) {
		sBackend.setConfigValue(name, value);
	}

	/** Payment pages answer paid (redirect to successful-payment) while this is true; default false. */
	public static void setPaymentsPaid(boolean paid) {
		sOutside.setPaymentsPaid(paid);
	}

	/** The EMR API answers a new patient record (POST demographics) with 503 while this is true, as while its registration is down; default false. */
	public static void setEmrCreateDown(boolean down) {
		sOutside.setEmrCreateDown(down);
	}

	/** Payment pages requested so far: uniqueId, price, currency, paid, txnId. */
	public static List<Map<String, Object>> payments() {
		return sOutside.payments();
	}

	/** Mails received by the SMTP listener: from, to, data (the raw message). */
	public static List<Map<String, String>> mails() {
		return sSmtp.mails();
	}

	/** Moves an activity to a new state as a crew's app would (count bumped, task times set). */
	public static boolean setActivityState(String activityNum, String state, String assignedUser) {
		return sBackend.changeState(activityNum, state, assignedUser, "stub");
	}

	/** Prescribes pharmacy items (item numbers of the PHARMACY_ITEMS pick list) for an existing activity as the doctor's app would; its payment waits (PAY_NOW). */
	public static boolean prescribe(String activityNum, String... itemNums) {
		return sBackend.prescribe(activityNum, itemNums);
	}

	/** Prescribes the given quantity of each pharmacy item for an existing activity, as prescribe does. */
	public static boolean prescribe(String activityNum, int quantity, String... itemNums) {
		return sBackend.prescribe(activityNum, quantity, itemNums);
	}

	/** Starts a Zoom meeting for an activity as the doctor's app would; the activity document carries it from now on. */
	public static boolean startZoomMeeting(String activityNum, String meetingNum, String password) {
		return sBackend.startZoomMeeting(activityNum, meetingNum, password);
	}

	/** The stored activity as the app would download it (composite XML), or null. */
	public static String activityXml(String activityNum) {
		Backend.Resp r;
		synchronized (sBackend) {
			r = sBackend.activityDocument(activityNum, true);
		}
		return r.status == 200 ? new String(r.body, StandardCharsets.UTF_8) : null;
	}

	// ---- plumbing ----

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("backend.stub.keystore", "stubs/server/certs/server.p12");
		char[] pass = System.getProperty("backend.stub.storepass", "changeit").toCharArray();
		File f = new File(path);
		if (!f.isFile()) {
			throw new IOException("No key store at " + f.getAbsolutePath() + ": run stubs/server/make-cert.sh first");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void handle(HttpExchange ex) throws IOException {
		Backend.Resp resp;
		try {
			Req req = new Req(ex);
			if (OUTSIDE_HOSTS.contains(req.host)) {
				resp = sOutside.handle(req);
			} else {
				resp = sBackend.handle(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			resp = Backend.Resp.error(500, 0, "Stand-in failure: " + e, null);
		}
		for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
		if (resp.type != null) ex.getResponseHeaders().set("Content-Type", resp.type);
		byte[] body = resp.body == null ? new byte[0] : resp.body;
		boolean noBody = resp.status == 204 || resp.status == 304 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(resp.status, noBody ? -1 : body.length);
		if (!noBody) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** One request: method, host (no port, lower case), decoded path segments, query, body. */
	static final class Req {
		final String method;
		final String host;
		final String path;
		final List<String> seg = new ArrayList<>();
		final Map<String, String> query = new LinkedHashMap<>();
		final Headers headers;
		final byte[] body;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			headers = ex.getRequestHeaders();
			String h = headers.getFirst("Host");
			if (h == null) h = "localhost";
			if (h.startsWith("[")) h = h.substring(0, h.indexOf(']') + 1);
			else if (h.contains(":")) h = h.substring(0, h.indexOf(':'));
			host = h.toLowerCase();
			String raw = ex.getRequestURI().getRawPath();
			path = raw;
			for (String s : raw.split("/")) {
				if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
			}
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				for (String p : q.split("&")) {
					if (p.isEmpty()) continue;
					int i = p.indexOf('=');
					String k = i < 0 ? p : p.substring(0, i);
					String v = i < 0 ? "" : p.substring(i + 1);
					query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
				}
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				in.transferTo(bo);
			}
			body = bo.toByteArray();
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		El xml() {
			return El.parse(text());
		}

		/** Path segment i, or null. */
		String s(int i) {
			return i < seg.size() ? seg.get(i) : null;
		}

		/** True when the path is exactly these segments ("*" matches any one). */
		boolean is(String... parts) {
			if (parts.length != seg.size()) return false;
			for (int i = 0; i < parts.length; i++) {
				if (!parts[i].equals("*") && !parts[i].equalsIgnoreCase(seg.get(i))) return false;
			}
			return true;
		}
	}
}
