// Stand-in for the babyservice back end (api.babyservice.example) and its image store (up.babyservice.example): one small in-memory HTTP server, written here.
// It binds to the loopback address the hosts file gives the app's host names (127.0.0.1 without one).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Serves /api.php (LegacyApi first, then NewApi), the image store's /block/<i> and /file, and
 * GET /attachment/<key> for stored files. Listens on the loopback address of the app's host names, port from -Dstub.port (80).
 */
public class StubServer {

	public static final String ATTACHMENT_URL = "http://api.babyservice.example/attachment/";

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** Stored files by key, and uploaded blocks by their sha1 checksum. */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, byte[]> blocks = new ConcurrentHashMap<String, byte[]>();

	private static final Object SEED_LOCK = new Object();
	private static JsonObject seed;
	private static NewApi newApi;
	private static HttpServer server;

	public static void main(String[] args) throws Exception {
		synchronized (StubServer.class) {
			start(false);
		}
		System.out.println("stub server listening on " + host() + ":" + port());
		new CountDownLatch(1).await();
	}

	/** Starts the server once per JVM, on daemon threads. */
	public static synchronized void ensureStarted() {
		if (server != null) {
			return;
		}
		final Exception[] failure = new Exception[1];
		// The server's dispatcher thread inherits the daemon flag of the thread that starts it.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					start(true);
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stub server did not start", failure[0]);
		}
	}

	/** The parsed seed file (a copy), from -Dstub.seed or stubs/server/seed.json. */
	public static JsonObject seed() {
		synchronized (SEED_LOCK) {
			if (seed == null) {
				try {
					String text = new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8);
					seed = JsonParser.parseString(text).getAsJsonObject();
				} catch (IOException e) {
					throw new IllegalStateException("cannot read seed " + seedFile(), e);
				}
			}
			return seed.deepCopy();
		}
	}

	/** Stores a file under key and returns its public URL. */
	public static String storeFile(String key, byte[] data) {
		files.put(key, data);
		return ATTACHMENT_URL + key;
	}

	static boolean hasFile(String key) {
		return key != null && files.containsKey(key);
	}

	private static int port() {
		return Integer.parseInt(System.getProperty("stub.port", "80"));
	}

	/** The address the app's host names lead to (the hosts file the JVM was given), else 127.0.0.1. */
	private static String host() {
		try {
			String a = java.net.InetAddress.getByName("api.babyservice.example").getHostAddress();
			return a.startsWith("127.") ? a : "127.0.0.1";
		} catch (IOException e) {
			return "127.0.0.1";
		}
	}

	private static File seedFile() {
		return new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
	}

	/** Called with the class lock held (by main, or for ensureStarted by its helper thread). */
	private static void start(boolean daemon) throws IOException {
		if (server != null) {
			return;
		}
		// Seed images (stubs/server/img next to the seed file) are served as attachments by file name.
		File[] imgs = new File(seedFile().getAbsoluteFile().getParentFile(), "img").listFiles();
		if (imgs != null) {
			for (File f : imgs) {
				if (f.isFile()) {
					storeFile(f.getName(), Files.readAllBytes(f.toPath()));
				}
			}
		}
		newApi = new NewApi(seed());
		HttpServer s = HttpServer.create(new InetSocketAddress(host(), port()), 50);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(daemon);
			return t;
		}));
		s.createContext("/", StubServer::serve);
		s.start();
		server = s;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			Request req = new Request(ex);
			String path = req.path();
			if (path.equals("/api.php")) {
				api(ex, req);
			} else if (path.startsWith("/block/") && req.method().equals("POST")) {
				block(ex, req);
			} else if (path.equals("/file") && req.method().equals("POST")) {
				join(ex, req);
			} else if (path.startsWith("/attachment/")) {
				attachment(ex, path.substring("/attachment/".length()));
			} else {
				json(ex, 404, "{\"error\":\"not found\"}");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				json(ex, 500, "{\"error\":\"server error\"}");
			} catch (IOException ignored) {
				// the answer was already under way
			}
		} finally {
			ex.close();
		}
	}

	private static void api(HttpExchange ex, Request req) throws IOException {
		String controller = req.query("controller");
		String action = req.query("action");
		String body = controller == null || action == null ? null : LegacyApi.handle(controller, action, req);
		if (body == null) {
			body = newApi.handle(controller, action, req);
		}
		if (req.newSid != null) {
			// The cookie date form with dashes (RFC 6265 accepts it): HttpClient 4.0.1's best-match
			// spec reads an Expires cookie by the Netscape draft and rejects "dd MMM yyyy".
			SimpleDateFormat f = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			String expires = f.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + req.newSid + "; Expires=" + expires + "; Path=/");
		}
		json(ex, 200, body);
	}

	// ---- image store ----

	/** The token's JSON {scope, deadline}, or null with an error already sent. */
	private static JsonObject token(HttpExchange ex, Request req) throws IOException {
		String auth = req.header("Authorization");
		JsonObject t = null;
		if (auth != null && auth.startsWith("UpToken ")) {
			try {
				byte[] raw = Base64.getUrlDecoder().decode(auth.substring(8).trim());
				t = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
				t.get("scope").getAsString();
				t.get("deadline").getAsLong();
			} catch (Exception e) {
				t = null;
			}
		}
		if (t == null) {
			json(ex, 401, "{\"error\":\"bad token\"}");
			return null;
		}
		if (t.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
			json(ex, 401, "{\"error\":\"expired token\"}");
			return null;
		}
		return t;
	}

	private static void block(HttpExchange ex, Request req) throws IOException {
		if (token(ex, req) == null) {
			return;
		}
		byte[] data = req.body();
		String sum = sha1(data);
		blocks.put(sum, data);
		JsonObject o = new JsonObject();
		o.addProperty("checksum", sum);
		o.addProperty("offset", data.length);
		json(ex, 200, GSON.toJson(o));
	}

	private static void join(HttpExchange ex, Request req) throws IOException {
		JsonObject t = token(ex, req);
		if (t == null) {
			return;
		}
		String bucket = req.query("bucket");
		String key = req.query("key");
		long fsize;
		try {
			fsize = Long.parseLong(req.query("fsize"));
		} catch (Exception e) {
			fsize = -1;
		}
		if (bucket == null || !bucket.equals(t.get("scope").getAsString())) {
			json(ex, 401, "{\"error\":\"bad scope\"}");
			return;
		}
		if (key == null || key.length() == 0 || fsize < 0) {
			json(ex, 400, "{\"error\":\"bad request\"}");
			return;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		String list = new String(req.body(), StandardCharsets.UTF_8).trim();
		if (list.length() > 0) {
			for (String sum : list.split(",")) {
				byte[] b = blocks.get(sum.trim());
				if (b == null) {
					json(ex, 400, "{\"error\":\"unknown block " + sum.trim() + "\"}");
					return;
				}
				out.write(b);
			}
		}
		byte[] data = out.toByteArray();
		if (data.length != fsize) {
			json(ex, 400, "{\"error\":\"size mismatch\"}");
			return;
		}
		storeFile(key, data);
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("hash", sha1(data));
		o.addProperty("fsize", fsize);
		json(ex, 200, GSON.toJson(o));
	}

	private static void attachment(HttpExchange ex, String key) throws IOException {
		byte[] data = files.get(key);
		if (data == null) {
			json(ex, 404, "{\"error\":\"not found\"}");
			return;
		}
		String k = key.toLowerCase();
		String type = k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
				: k.endsWith(".gif") ? "image/gif" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(200, head ? -1 : data.length);
		if (!head) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	private static void json(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	static String sha1(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
