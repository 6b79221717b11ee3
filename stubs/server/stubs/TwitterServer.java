// Stand-in for Twitter, a sign-in and posting service that can't be had here: a plain https server
// for twitter.com and api.twitter.com (stubs/hosts points them at this machine) on port 443, with
// the OAuth 1.0a token steps and the status update that the app calls. It checks no keys or
// signatures, but takes a status only with an access token that it issued. Not the real service.
// Its certificate is the self-signed one that the build makes in target/twitter.p12, the JVM's
// trust store (javax.net.ssl.trustStore).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TwitterServer {

	/** The statuses posted, oldest first. */
	public final List<String> statuses = new ArrayList<String>();
	/** Request token → the callback it was asked with, and → the verifier once authorized. */
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String> verifiers = new HashMap<String, String>();
	/** The access tokens issued. */
	private final Set<String> accessTokens = new HashSet<String>();
	private HttpsServer server;
	private static TwitterServer running;

	/** Starts one server for this JVM on port 443, or returns the one already running. */
	public static synchronized TwitterServer start() throws Exception {
		if (running == null) {
			running = new TwitterServer();
			running.listen(443);
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		new TwitterServer().listen(args.length > 0 ? Integer.parseInt(args[0]) : 443);
		System.out.println("twitter stand-in ready");
	}

	void listen(int port) throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Cuts the server off, as an unreachable network does. */
	public void stop() {
		server.stop(0);
		running = null;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = CommentServer.query(ex.getRequestURI().getRawQuery());
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			for (String pair : auth.substring(6).split(",")) {
				String[] kv = pair.trim().split("=", 2);
				p.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), StandardCharsets.UTF_8));
			}
		}
		p.putAll(CommentServer.query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String token = p.get("oauth_token");
		int code = 200;
		String body;
		synchronized (this) {
			switch (ex.getRequestURI().getPath()) {
			case "/oauth/request_token":
				token = UUID.randomUUID().toString();
				callbacks.put(token, p.get("oauth_callback"));
				body = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true";
				break;
			case "/oauth/authorize":
				// the page where the user allows the app; allowing sends the browser to the callback
				if (!callbacks.containsKey(token)) {
					code = 401;
					body = "Invalid request token";
					break;
				}
				String verifier = UUID.randomUUID().toString();
				verifiers.put(token, verifier);
				// The redirect comes at once, with no sign-in or consent page; Twitter itself
				// shows a page and redirects only after the user allows the app.
				ex.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
				code = 302;
				body = "";
				break;
			case "/oauth/access_token":
				if (token == null || !verifiers.containsKey(token) || !verifiers.get(token).equals(p.get("oauth_verifier"))) {
					code = 401;
					body = "Invalid verifier";
					break;
				}
				callbacks.remove(token);
				verifiers.remove(token);
				token = UUID.randomUUID().toString();
				accessTokens.add(token);
				body = "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID();
				break;
			case "/1.1/statuses/update.json":
				String status = p.get("status");
				if (!accessTokens.contains(token)) {
					code = 401;
					body = "{\"errors\":[{\"message\":\"Could not authenticate you.\"}]}";
					break;
				}
				if (status == null || status.isEmpty()) {
					code = 403;
					body = "{\"errors\":[{\"message\":\"Missing status.\"}]}";
					break;
				}
				// Any non-empty status is stored, repeats and long texts too; Twitter refuses a
				// status that duplicates the account's last one or is over its length limit.
				statuses.add(status);
				// The reply holds only id and text, and the id counts up from 1; Twitter returns
				// the whole tweet object with a large unique id.
				body = "{\"id\":" + statuses.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"}";
				break;
			default:
				code = 404;
				body = "";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
