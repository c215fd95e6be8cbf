// Stand-in for the app's backend API server (http://<api_domain>/): a small in-memory HTTP server
// on 127.0.0.1, loaded from stubs/server/seed.json and stubs/server/files/.
package fandomserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FandomServer {

	private final HttpServer http;
	private final ExecutorService pool;
	final Store store;
	private final Map<String, String> options;

	private FandomServer(HttpServer http, ExecutorService pool, Store store, Map<String, String> options) {
		this.http = http;
		this.pool = pool;
		this.store = store;
		this.options = options;
	}

	/**
	 * Options: listType = "1" | "2" (cafe-list type), single = "true" for a single-cafe app; for files,
	 * ranges = "false" ignores Range headers and lengths = "false" streams without a length. Port 0 picks a free port.
	 */
	public static FandomServer start(int port, String seedPath, Map<String, String> options) throws IOException {
		if (options == null) options = new HashMap<>();
		Store store = new Store(Paths.get(seedPath), options);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "fandom-server");
			t.setDaemon(true);
			return t;
		});
		FandomServer server = new FandomServer(http, pool, store, options);
		http.createContext("/", server::handle);
		http.setExecutor(pool);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Arguments: [port] [listType=1|2] [single=true|false] [seed=path]; or -Dserver.port, -Dserver.listType, -Dserver.single, -Dserver.seed. */
	public static void main(String[] args) throws Exception {
		Map<String, String> opt = new HashMap<>();
		for (String k : new String[] {"listType", "single", "seed"}) {
			if (System.getProperty("server." + k) != null) opt.put(k, System.getProperty("server." + k));
		}
		int port = Integer.getInteger("server.port", 18080);
		for (String a : args) {
			int eq = a.indexOf('=');
			if (eq > 0) opt.put(a.substring(0, eq), a.substring(eq + 1));
			else port = Integer.parseInt(a);
		}
		FandomServer s = start(port, opt.getOrDefault("seed", "stubs/server/seed.json"), opt);
		System.out.println("Fandom API server at http://127.0.0.1:" + s.port() + "/  app_id=" + s.store.appId
				+ "  listType=" + s.store.listType + "  single=" + s.store.single);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			List<String> seg = new ArrayList<>();
			for (String s : ex.getRequestURI().getRawPath().split("/")) {
				if (!s.isEmpty()) seg.add(decode(s));
			}
			if (seg.size() == 2 && seg.get(0).equals("files")) {
				serveFile(ex, seg.get(1));
				return;
			}
			if (seg.size() == 2 && seg.get(0).equals("share")) {
				String html;
				synchronized (store) {
					html = store.sharePage(seg.get(1));
				}
				send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8", html == null ? "Not found" : html);
				return;
			}
			Req r = new Req(ex, seg, port());
			JSONObject out;
			synchronized (store) {
				out = store.api(r);
			}
			if (r.newSid != null) ex.getResponseHeaders().add("Set-Cookie", "SID=" + r.newSid + "; Path=/");
			send(ex, 200, "application/json; charset=UTF-8", out.toString());
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", "Server error");
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) ex.getResponseBody().write(b);
	}

	/** Serves a stored file with Content-Length and single-range support (206 / 416). */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		Store.StoredFile f;
		synchronized (store) {
			f = store.files.get(name);
		}
		if (f == null) {
			send(ex, 404, "text/plain", "Not found");
			return;
		}
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", f.mime);
		h.set("Accept-Ranges", "bytes");
		long len = f.data.length, from = 0, to = len - 1;
		int code = 200;
		String range = "false".equals(options.get("ranges")) ? null : ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, len - Long.parseLong(m.group(2)));
			} else {
				from = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
			}
			if (from >= len || from > to) {
				h.set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		long n = to - from + 1;
		if (ex.getRequestMethod().equals("HEAD")) {
			h.set("Content-Length", Long.toString(n));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, "false".equals(options.get("lengths")) ? 0 : n);
		ex.getResponseBody().write(f.data, (int) from, (int) n);
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** One parsed request: effective method (after _method), path segments, query + form fields, uploaded files, session cookies. */
	static final class Req {
		final String method;
		final List<String> seg;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, Upload> files = new LinkedHashMap<>();
		final List<String> sids = new ArrayList<>();
		final String base;
		Store.Member me;
		boolean session;
		String newSid;

		Req(HttpExchange ex, List<String> seg, int port) throws IOException {
			this.seg = seg;
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host) + "/";
			parseForm(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && b.find()) {
				parseMultipart(body, b.group(1).trim());
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
			for (String line : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
				for (String c : line.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("SID")) sids.add(kv[1]);
				}
			}
			String m = p.get("_method");
			method = (m == null || m.isEmpty() ? ex.getRequestMethod() : m).toUpperCase(Locale.ROOT);
		}

		private void parseForm(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				if (eq < 0) p.put(decode(kv), "");
				else p.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
			}
		}

		private void parseMultipart(byte[] b, String boundary) {
			byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(b, first, 0);
			if (pos < 0) return;
			pos += first.length;
			while (pos + 2 <= b.length && !(b[pos] == '-' && b[pos + 1] == '-')) {
				int head = indexOf(b, crlf2, pos);
				if (head < 0) return;
				String headers = new String(b, pos, head - pos, StandardCharsets.UTF_8);
				int end = indexOf(b, delim, head + 4);
				if (end < 0) return;
				byte[] data = Arrays.copyOfRange(b, head + 4, end);
				String name = attr(headers, "name"), filename = attr(headers, "filename");
				if (name != null && filename != null) files.put(name, new Upload(filename, data));
				else if (name != null) p.put(name, new String(data, StandardCharsets.UTF_8));
				pos = end + delim.length;
			}
		}

		private static String attr(String headers, String key) {
			Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] b, byte[] what, int from) {
			outer:
			for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
				for (int j = 0; j < what.length; j++) {
					if (b[i + j] != what[j]) continue outer;
				}
				return i;
			}
			return -1;
		}
	}

	static final class Upload {
		final String filename;
		final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}
}
