// Stand-in for the app's comment server, which can't be had here: a small replacement that keeps
// nicknames and public comments in memory and answers the flat XML the app reads. Not the real
// server. Host names come from stubs/hosts; it listens on port 80 (or the port given).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentServer {

	/** A public comment. */
	static class Comment {
		int no, kind, cd;
		String name, title, comment, date, latitude, longitude;
	}

	private final Set<String> users = new LinkedHashSet<String>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private int nextNo = 1;
	private HttpServer server;
	private static CommentServer running;

	/** Starts one server for this JVM on port 80, or returns the one already running. */
	public static synchronized CommentServer start() throws IOException {
		if (running == null) {
			running = new CommentServer();
			running.listen(80);
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		new CommentServer().listen(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("comment server ready");
	}

	void listen(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Forgets every user and comment. */
	public synchronized void clear() {
		users.clear();
		comments.clear();
	}

	/** Cuts the server off, as an unreachable network does. */
	public void stop() {
		server.stop(0);
		running = null;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body;
		synchronized (this) {
			body = answer(path.substring(path.lastIndexOf('/') + 1), q);
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><results>" + body + "</results>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(String endpoint, Map<String, String> q) {
		String name = q.get("name");
		switch (endpoint) {
		case "UserExistCheck.php":
			return "<count>" + (users.contains(name) ? 1 : 0) + "</count>";
		case "RegistUser.php":
			return result(name != null && !name.isEmpty() && users.add(name));
		case "RegistComment.php": {
			if (!users.contains(name)) {
				return result(false);
			}
			Comment c = new Comment();
			c.no = nextNo++;
			c.name = name;
			fill(c, q);
			comments.add(c);
			return result(true);
		}
		case "UpdateComment.php": {
			Comment c = find(q.get("no"), name);
			if (c != null) {
				fill(c, q);
			}
			return result(c != null);
		}
		case "DeleteComment.php": {
			Comment c = find(q.get("no"), name);
			return result(c != null && comments.remove(c));
		}
		case "SelectComment.php":
			return list(q.get("kind"), q.get("cd"), null);
		case "SelectCommentList.php":
			return list(q.get("kind"), null, name);
		default:
			return null;
		}
	}

	private static String result(boolean ok) {
		return "<resultvalue>" + (ok ? "SUCCESS" : "FAILURE") + "</resultvalue>";
	}

	private Comment find(String no, String name) {
		for (Comment c : comments) {
			if (String.valueOf(c.no).equals(no) && c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	private static void fill(Comment c, Map<String, String> q) {
		c.kind = Integer.parseInt(q.get("kind"));
		c.cd = Integer.parseInt(q.get("cd"));
		c.title = q.get("comtitle");
		c.comment = q.get("comment");
		c.latitude = q.getOrDefault("latitude", "0");
		c.longitude = q.getOrDefault("longitude", "0");
		c.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Newest first; kind 99 is every kind; cd and name narrow it when given. */
	private String list(String kind, String cd, String name) {
		StringBuilder records = new StringBuilder();
		int count = 0;
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (!"99".equals(kind) && !String.valueOf(c.kind).equals(kind)) continue;
			if (cd != null && !cd.isEmpty() && !String.valueOf(c.cd).equals(cd)) continue;
			if (name != null && !c.name.equals(name)) continue;
			count++;
			records.append("<result><no>").append(c.no).append("</no><kind>").append(c.kind)
					.append("</kind><cd>").append(c.cd).append("</cd><nickname>").append(xml(c.name))
					.append("</nickname><comtitle>").append(xml(c.title)).append("</comtitle><comment>")
					.append(xml(c.comment)).append("</comment><date>").append(c.date)
					.append("</date><latitude>").append(xml(c.latitude)).append("</latitude><longitude>")
					.append(xml(c.longitude)).append("</longitude></result>");
		}
		return "<totalcount>" + count + "</totalcount>" + records;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The name=value pairs of a query or form body, decoded. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}
}
