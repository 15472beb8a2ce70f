/*
 * Stand-in back end (test support, not part of the app): replaces the mail server that
 * com.quatavel.app.signin.JavaMailAPI sends to (smtp.office365.com:587 in its code, plain until
 * the client's STARTTLS, then TLS). A tiny SMTP listener that checks the login against the MAIL accounts of stubs/server/data/accounts.xml (AUTH LOGIN or
 * PLAIN), accepts each message and keeps it in memory.
 */
package stubs.backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

final class Smtp implements Runnable {
	private final SSLContext mSsl;
	private final ServerSocket mServer;
	private final Map<String, String> mAccounts;
	private final List<Map<String, String>> mMails = new ArrayList<>();
	private volatile boolean mRunning = true;

	Smtp(SSLContext ssl, int port, Map<String, String> accounts) throws IOException {
		mSsl = ssl;
		mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		mAccounts = accounts;
	}

	void start() {
		Thread t = new Thread(this, "smtp-stub");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		mRunning = false;
		try {
			mServer.close();
		} catch (IOException e) {
			// already closed
		}
	}

	synchronized List<Map<String, String>> mails() {
		return new ArrayList<>(mMails);
	}

	@Override
	public void run() {
		while (mRunning) {
			try {
				Socket s = mServer.accept();
				Thread t = new Thread(() -> session(s), "smtp-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!mRunning) return;
			}
		}
	}

	private static String b64(String s) {
		try {
			return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private void session(Socket s) {
		Socket sock = s;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = sock.getOutputStream();
			reply(out, "220 smtp stand-in ESMTP ready");
			boolean authed = false;
			String from = null;
			List<String> to = new ArrayList<>();
			String line;
			while ((line = in.readLine()) != null) {
				String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
				if (cmd.equals("EHLO")) {
					reply(out, "250-smtp stand-in\r\n" + (sock instanceof SSLSocket ? "" : "250-STARTTLS\r\n")
							+ "250-AUTH LOGIN PLAIN\r\n250-8BITMIME\r\n250 OK");
				} else if (line.equalsIgnoreCase("STARTTLS") && !(sock instanceof SSLSocket)) {
					reply(out, "220 Ready to start TLS");
					SSLSocket tls = (SSLSocket) mSsl.getSocketFactory().createSocket(sock, null, sock.getPort(), true);
					tls.setUseClientMode(false);
					tls.startHandshake();
					sock = tls;
					in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
					out = sock.getOutputStream();
					authed = false;
				} else if (cmd.equals("HELO")) {
					reply(out, "250 smtp stand-in");
				} else if (cmd.equals("AUTH")) {
					String[] parts = line.split(" ");
					String user, pass;
					if (parts.length > 1 && parts[1].equalsIgnoreCase("PLAIN")) {
						String creds = parts.length > 2 ? parts[2] : null;
						if (creds == null) {
							reply(out, "334 ");
							creds = in.readLine();
						}
						String[] f = b64(creds).split("\u0000");
						user = f.length > 1 ? f[1] : "";
						pass = f.length > 2 ? f[2] : "";
					} else if (parts.length > 1 && parts[1].equalsIgnoreCase("LOGIN")) {
						if (parts.length > 2) {
							user = b64(parts[2]);
						} else {
							reply(out, "334 VXNlcm5hbWU6");
							user = b64(in.readLine());
						}
						reply(out, "334 UGFzc3dvcmQ6");
						pass = b64(in.readLine());
					} else {
						reply(out, "504 Unrecognized authentication type");
						continue;
					}
					authed = pass.equals(mAccounts.get(user));
					reply(out, authed ? "235 Authentication successful" : "535 Authentication credentials invalid");
				} else if (cmd.equals("MAIL")) {
					if (!authed) {
						reply(out, "530 Authentication required");
						continue;
					}
					from = address(line);
					to.clear();
					reply(out, "250 OK");
				} else if (cmd.equals("RCPT")) {
					if (from == null) {
						reply(out, "503 Need MAIL first");
						continue;
					}
					to.add(address(line));
					reply(out, "250 OK");
				} else if (cmd.equals("DATA")) {
					if (to.isEmpty()) {
						reply(out, "503 Need RCPT first");
						continue;
					}
					reply(out, "354 End data with <CR><LF>.<CR><LF>");
					StringBuilder data = new StringBuilder();
					while ((line = in.readLine()) != null && !line.equals(".")) {
						data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
					}
					Map<String, String> mail = new LinkedHashMap<>();
					mail.put("from", from);
					mail.put("to", String.join(",", to));
					mail.put("data", data.toString());
					synchronized (this) {
						mMails.add(mail);
					}
					from = null;
					to.clear();
					reply(out, "250 OK queued as " + mMails.size());
				} else if (cmd.equals("RSET")) {
					from = null;
					to.clear();
					reply(out, "250 OK");
				} else if (cmd.equals("NOOP")) {
					reply(out, "250 OK");
				} else if (cmd.equals("QUIT")) {
					reply(out, "221 Bye");
					return;
				} else {
					reply(out, "502 Command not implemented");
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static String address(String line) {
		int a = line.indexOf('<'), b = line.indexOf('>');
		return a >= 0 && b > a ? line.substring(a + 1, b) : line.substring(line.indexOf(':') + 1).trim();
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
