/*
 * Stand-in for the program's own API server, which can't be had (stubs/server). A JDK-only HTTP
 * server on 127.0.0.1. The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort), so
 * requests carry absolute URIs like http://api.tiku.example/api/...; they are routed by path.
 * Replies are computed from seed.json and from what the app sent (kept in memory).
 *
 * Alone:  java -cp <classes> com.solvito.stub.server.StubServer PORT [path/to/seed.json]
 * Tests:  int port = StubServer.start(0); ... StubServer.stop();   (reset() forgets the app's data)
 */
package com.solvito.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

	private static HttpServer server;
	private static ExecutorService pool;
	private static File seedFile;
	static Store store;

	private StubServer() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StubServer PORT [seed.json]");
			System.exit(2);
		}
		int port = args.length > 1 ? start(Integer.parseInt(args[0]), new File(args[1])) : start(Integer.parseInt(args[0]));
		System.out.println("API stand-in on 127.0.0.1:" + port + " (use it as the HTTP proxy for http://api.tiku.example)");
	}

	/** Starts on 127.0.0.1 (port 0 = any free port) with the seed beside this source tree; returns the port. */
	public static synchronized int start(int port) throws Exception {
		return start(port, findSeed());
	}

	public static synchronized int start(int port, File seed) throws Exception {
		stop();
		seedFile = seed;
		store = new Store(seed);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "api-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", StubServer::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** Forgets everything the app sent: back to the seed. */
	public static synchronized void reset() throws Exception {
		Store s = new Store(seedFile);
		synchronized (Api.LOCK) {
			store = s;
		}
	}

	private static File findSeed() {
		String p = System.getProperty("stubserver.seed");
		if (p != null)
			return new File(p);
		for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server/seed.json");
			if (f.isFile())
				return f;
		}
		throw new IllegalStateException("stubs/server/seed.json not found (set -Dstubserver.seed)");
	}

	/** One request: method, path segments, arguments and fields, headers. */
	static final class Req {
		String method, path, contentType;
		List<String> seg = new ArrayList<String>();
		Map<String, String> query = new HashMap<String, String>(), form = new HashMap<String, String>(), headers = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		String body = "";

		String arg(int i) {
			return seg.size() > i + 3 ? seg.get(i + 3) : "";
		}

		int argi(int i) {
			return num(arg(i));
		}

		String p(String k) {
			if (form.containsKey(k))
				return form.get(k);
			for (Map.Entry<String, String> e : form.entrySet())
				if (e.getKey().equalsIgnoreCase(k))
					return e.getValue();
			return query.containsKey(k) ? query.get(k) : "";
		}

		int pi(String k) {
			return num(p(k));
		}

		String header(String k) {
			String v = headers.get(k.toLowerCase());
			return v == null ? "" : v;
		}

		static int num(String s) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/** A reply that is not JSON. */
	static final class Raw {
		final int status;
		final String type;
		final byte[] data;
		final long length;
		final long seed;

		Raw(int status, String type, byte[] data) {
			this.status = status;
			this.type = type;
			this.data = data;
			this.length = data.length;
			this.seed = 0;
		}

		/** Generated content of a given length (stand-in media the SDK stand-ins download). */
		Raw(String type, long length, long seed) {
			this.status = 200;
			this.type = type;
			this.data = null;
			this.length = length;
			this.seed = seed;
		}

		static Raw html(String s) {
			return new Raw(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			Req r = read(ex);
			Object reply;
			synchronized (Api.LOCK) {
				reply = Api.route(store, r);
			}
			if (!(reply instanceof Raw))
				reply = new Raw(200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			Raw raw = (Raw) reply;
			ex.getResponseHeaders().set("Content-Type", raw.type);
			if ("HEAD".equals(r.method)) {
				ex.getResponseHeaders().set("Content-Length", String.valueOf(raw.length));
				ex.sendResponseHeaders(raw.status, -1);
				return;
			}
			ex.sendResponseHeaders(raw.status, raw.length == 0 ? -1 : raw.length);
			if (raw.length > 0) {
				OutputStream out = ex.getResponseBody();
				if (raw.data != null) {
					out.write(raw.data);
				} else {
					byte[] buf = new byte[8192];
					long left = raw.length, x = raw.seed;
					while (left > 0) {
						int n = (int) Math.min(buf.length, left);
						for (int k = 0; k < n; k++) {
							x = x * 6364136223846793005L + 1442695040888963407L;
							buf[k] = (byte) (x >>> 56);
						}
						out.write(buf, 0, n);
						left -= n;
					}
				}
				out.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			byte[] b = Json.write(Json.obj("MsgCode", 0, "S", "0", "Msg", "服务器错误")).getBytes(StandardCharsets.UTF_8);
			try {
				ex.sendResponseHeaders(500, b.length);
				ex.getResponseBody().write(b);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod().toUpperCase();
		for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
			if (!e.getValue().isEmpty())
				r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
		String raw = ex.getRequestURI().getRawPath();
		r.path = dec(raw);
		for (String s : raw.split("/"))
			if (!s.isEmpty())
				r.seg.add(dec(s));
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			int na = q.indexOf("NotifyAsync=");
			if (na >= 0) { // url_wxoderSing puts a whole URL last, unencoded
				r.query.put("NotifyAsync", dec(q.substring(na + 12)));
				q = q.substring(0, na);
			}
			fields(q, r.query);
		}
		byte[] body = readAll(ex.getRequestBody());
		r.contentType = r.header("Content-Type");
		if (r.contentType.toLowerCase().startsWith("multipart/form-data"))
			multipart(body, r);
		else {
			r.body = new String(body, StandardCharsets.UTF_8);
			String t = r.body.trim();
			if (!t.startsWith("{") && !t.startsWith("[") && !t.isEmpty())
				fields(r.body, r.form);
		}
		return r;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void fields(String s, Map<String, String> into) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int eq = kv.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
				into.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** multipart/form-data: text fields into form, file parts into files. */
	private static void multipart(byte[] body, Req r) {
		int bi = r.contentType.indexOf("boundary=");
		if (bi < 0)
			return;
		String boundary = "--" + r.contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int pos = s.indexOf(boundary);
		while (pos >= 0) {
			int start = pos + boundary.length();
			if (s.startsWith("--", start))
				break;
			int next = s.indexOf(boundary, start);
			if (next < 0)
				break;
			String part = s.substring(start, next);
			int h = part.indexOf("\r\n\r\n");
			if (h >= 0) {
				String head = part.substring(0, h);
				String content = part.substring(h + 4);
				if (content.endsWith("\r\n"))
					content = content.substring(0, content.length() - 2);
				String name = attr(head, "name");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename="))
					r.files.put(name, bytes);
				else if (name != null)
					r.form.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int st = i + key.length() + 3;
		return head.substring(st, head.indexOf('"', st));
	}
}
