// Stand-in for the app's backend: a small HTTP server (VMTService.ashx, /App/Comment.aspx, and the files its answers point to).
package com.aldemex.course.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.aldemex.course.server.Store.Curriculum;
import com.aldemex.course.server.Store.GradeItem;
import com.aldemex.course.server.Store.Rating;
import com.aldemex.course.server.Store.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Replacement for http://host:port/VMTService.ashx?Method=… (see shared/ref/protocol.md), on the
 * JDK's HttpServer, bound to the loopback address. Reads stubs/server/seed.json (relative to the
 * working directory, the project root) at start; keeps every change in memory.
 */
public class BackendServer implements HttpHandler {

	public static final String SEED = "stubs/server/seed.json";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final Api api;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private BackendServer(int port) throws IOException {
		store = Store.load(Paths.get(SEED));
		api = new Api(store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", this);
	}

	/** Starts the server on port (0 = any free port). */
	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer(port);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:port" */
	public String getBaseUrl() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
	}

	/** The live data (seeded users, courses, codes, and what requests changed). Lock it while reading. */
	public Store getData() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String method = ex.getRequestMethod();
			if (!method.equals("GET") && !method.equals("POST")) {
				send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			parse(p, ex.getRequestURI().getRawQuery());
			parse(p, new String(body, StandardCharsets.ISO_8859_1));
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host == null || host.isEmpty() ? getBaseUrl() : "http://" + host;
			String path = ex.getRequestURI().getRawPath();
			if (path.equalsIgnoreCase("/VMTService.ashx"))
				service(ex, p, base);
			else if (path.equalsIgnoreCase("/App/Comment.aspx"))
				commentPage(ex, p, method.equals("POST"));
			else if (path.startsWith("/files/"))
				file(ex, path.substring(7));
			else
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", envelope("F", "服务器内部错误: " + e, null));
		} finally {
			ex.close();
		}
	}

	// ---- VMTService.ashx ----

	private void service(HttpExchange ex, Map<String, String> p, String base) throws IOException {
		String method = p.containsKey("method") ? p.get("method").trim() : "";
		byte[] out;
		int status = 200;
		synchronized (store) {
			try {
				out = envelope("S", "", api.call(method, p, base));
			} catch (Api.Fail f) {
				out = envelope("F", f.getMessage(), null);
				if (method.equals("addMoreComment"))
					status = 400; // the app reads only the status of this one
			}
		}
		send(ex, status, "application/json; charset=utf-8", out);
	}

	private byte[] envelope(String flag, String err, Object result) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Flag", flag);
		m.put("ErrMsg", err);
		m.put("Result", result);
		return gson.toJson(m).getBytes(StandardCharsets.UTF_8);
	}

	// ---- /App/Comment.aspx: the rating form (one 1-5 grade per grade item, a comment, anonymous) ----

	private void commentPage(HttpExchange ex, Map<String, String> p, boolean post) throws IOException {
		StringBuilder h = new StringBuilder();
		synchronized (store) {
			User u = store.user(p.get("username"));
			Curriculum c = store.curriculum(p.containsKey("curriculmid") ? p.get("curriculmid").trim() : "");
			if (u == null || c == null) {
				h.append("<p>").append(u == null ? "用户不存在" : "课程不存在").append("</p>");
			} else if (post) {
				Map<String, Double> grades = new HashMap<String, Double>();
				for (GradeItem g : store.gradeItems) {
					try {
						grades.put(g.id, Double.valueOf(p.get("grade" + g.id.toLowerCase(Locale.ROOT))));
					} catch (RuntimeException e) {
						// missing or not a number: refused below
					}
				}
				String comment = p.containsKey("comment") ? p.get("comment").trim() : "";
				try {
					Rating r = api.rate(u, c, grades, comment, "1".equals(p.get("isanonymous")));
					h.append("<p id=\"result\">评价成功，您的评分：").append(Api.score(r.score())).append("</p>");
				} catch (Api.Fail f) {
					h.append("<p id=\"result\">").append(esc(f.getMessage())).append("</p>");
				}
			} else if (store.rating(u, c) != null) {
				h.append("<p id=\"result\">您已评价过该课程</p>");
			} else {
				h.append("<form method=\"post\" action=\"Comment.aspx?UserName=").append(esc(enc(u.account)))
						.append("&amp;CurriculmID=").append(esc(enc(c.id))).append("\">\n");
				for (GradeItem g : store.gradeItems) {
					h.append("<p>").append(esc(g.name)).append("：");
					for (int i = 1; i <= 5; i++)
						h.append("<label><input type=\"radio\" name=\"Grade").append(esc(g.id)).append("\" value=\"").append(i)
								.append("\"").append(i == 5 ? " checked" : "").append(">").append(i).append("★</label> ");
					h.append("</p>\n");
				}
				h.append("<p><textarea name=\"Comment\" maxlength=\"200\" rows=\"5\" cols=\"30\"></textarea></p>\n")
						.append("<p><label><input type=\"checkbox\" name=\"IsAnonymous\" value=\"1\">匿名评价</label></p>\n")
						.append("<p><input type=\"submit\" value=\"提交\"></p>\n</form>");
			}
			String title = c == null ? "课程评价" : esc(c.name) + " - 课程评价";
			h.insert(0, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
					+ "<title>" + title + "</title></head><body>\n<h3>" + title + "</h3>\n");
			h.append("\n</body></html>\n");
		}
		send(ex, 200, "text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- files: /files/apk/<name>, /files/courseware/<NewFileName>, /files/pic/<name>.png, /files/video/<name>.mp4 ----

	private void file(HttpExchange ex, String rest) throws IOException {
		int slash = rest.indexOf('/');
		String kind = slash < 0 ? rest : rest.substring(0, slash);
		String name = slash < 0 ? "" : rest.substring(slash + 1);
		byte[] data = null;
		String type = "application/octet-stream";
		synchronized (store) {
			if (kind.equals("apk") && store.version != null && name.equals(store.version.file)) {
				data = filler("APK placeholder " + store.version.name + "\n", 64 * 1024);
				type = "application/vnd.android.package-archive";
			} else if (kind.equals("courseware")) {
				for (Store.Courseware w : store.coursewares)
					if (w.file.equals(name))
						data = filler("Courseware placeholder: " + w.old + "\n", 4096);
			} else if (kind.equals("pic") && name.endsWith(".png")) {
				data = png(name.hashCode());
				type = "image/png";
			} else if (kind.equals("video") && name.endsWith(".mp4")) {
				if (name.startsWith("course-")) {
					Curriculum c = store.curriculum(name.substring(7, name.length() - 4));
					if (c != null)
						c.clicks++; // one fetch = one view
				}
				data = filler("MP4 placeholder " + name + "\n", 16 * 1024);
				type = "video/mp4";
			}
		}
		if (data == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, data);
	}

	private static byte[] filler(String text, int size) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[Math.max(size, t.length)];
		for (int i = 0; i < out.length; i++)
			out[i] = t[i % t.length];
		return out;
	}

	/** A 16x16 solid-colour PNG, the colour taken from seed. */
	static byte[] png(int seed) {
		int w = 16;
		byte[] raw = new byte[w * (1 + 3 * w)];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (1 + 3 * w) + 1 + 3 * x;
				raw[o] = (byte) (0x40 + ((seed >> 16) & 0x7f));
				raw[o + 1] = (byte) (0x40 + ((seed >> 8) & 0x7f));
				raw[o + 2] = (byte) (0x40 + (seed & 0x7f));
			}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[4096];
		int n = d.deflate(buf);
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int[] ints = { data.length, (int) crc.getValue() };
		out.write(ints[0] >>> 24);
		out.write(ints[0] >>> 16);
		out.write(ints[0] >>> 8);
		out.write(ints[0]);
		out.writeBytes(t);
		out.writeBytes(data);
		out.write(ints[1] >>> 24);
		out.write(ints[1] >>> 16);
		out.write(ints[1] >>> 8);
		out.write(ints[1]);
	}

	// ---- parameters ----

	/**
	 * Adds name=value pairs split on '&' only (Grade values hold ';'). Names are lower-cased; an earlier
	 * value wins. '+' is a space, %XX a byte; raw characters pass through, so unencoded values work.
	 */
	static void parse(Map<String, String> into, String raw) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq)).trim().toLowerCase(Locale.ROOT);
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!into.containsKey(name))
				into.put(name, value);
		}
	}

	/** Percent-decoding that leaves a stray '%' as it is; chars below 256 are taken as the raw bytes. */
	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			int ch = s.codePointAt(i);
			if (ch == '+')
				b.write(' ');
			else if (ch == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (ch < 256)
				b.write(ch);
			else {
				b.writeBytes(new String(Character.toChars(ch)).getBytes(StandardCharsets.UTF_8));
				i += Character.charCount(ch) - 1;
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}
}
