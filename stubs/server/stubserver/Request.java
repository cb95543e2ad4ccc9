// Stand-in for the babyservice servers' request parsing: query string, urlencoded and multipart bodies, cookies (a plain small replacement, written here).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed HTTP request. Query and form values are URL-decoded as UTF-8; empty values are kept.
 */
public class Request {

	private final String method;
	private final String path;
	private final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
	private final Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	private final byte[] body;

	/** A session id to hand out with Set-Cookie, set by the handler that opened a session. */
	String newSid;

	Request(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
			headers.put(e.getKey().toLowerCase(), e.getValue());
		}
		parseUrlencoded(ex.getRequestURI().getRawQuery(), query);
		body = readAll(ex.getRequestBody());
		String type = header("Content-Type");
		String lower = type == null ? "" : type.toLowerCase();
		if (lower.startsWith("application/x-www-form-urlencoded")) {
			parseUrlencoded(new String(body, StandardCharsets.ISO_8859_1), form);
		} else if (lower.startsWith("multipart/form-data")) {
			String boundary = headerParam(type, "boundary");
			if (boundary != null) {
				parseMultipart(boundary);
			}
		}
	}

	public String method() {
		return method;
	}

	public String path() {
		return path;
	}

	public String query(String name) {
		return first(query, name);
	}

	/** The positional &param= values, in order. */
	public List<String> params() {
		List<String> l = query.get("param");
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	public String form(String name) {
		return first(form, name);
	}

	public List<String> formAll(String name) {
		List<String> l = form.get(name);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	public Map<String, byte[]> files() {
		return Collections.unmodifiableMap(files);
	}

	/** The file name the client gave for a multipart file part, or null. */
	public String fileName(String name) {
		return fileNames.get(name);
	}

	public byte[] body() {
		return body;
	}

	public String cookie(String name) {
		List<String> l = headers.get("cookie");
		if (l == null) {
			return null;
		}
		for (String line : l) {
			for (String pair : line.split("[;,]")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
					String v = pair.substring(eq + 1).trim();
					if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
						v = v.substring(1, v.length() - 1);
					}
					return v;
				}
			}
		}
		return null;
	}

	public String header(String name) {
		List<String> l = headers.get(name.toLowerCase());
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	private static String first(Map<String, List<String>> m, String name) {
		List<String> l = m.get(name);
		return l == null || l.isEmpty() ? null : l.get(0);
	}

	private static void add(Map<String, List<String>> m, String name, String value) {
		List<String> l = m.get(name);
		if (l == null) {
			l = new ArrayList<String>();
			m.put(name, l);
		}
		l.add(value);
	}

	private static void parseUrlencoded(String s, Map<String, List<String>> into) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&", -1)) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			add(into, decode(name), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A parameter of a header value such as boundary=... or charset=..., quotes removed. */
	private static String headerParam(String value, String param) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + param + "=(\"[^\"]*\"|[^;]*)").matcher(value);
		if (!m.find()) {
			return null;
		}
		String v = m.group(1).trim();
		if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
			v = v.substring(1, v.length() - 1);
		}
		return v;
	}

	private void parseMultipart(String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				break; // closing delimiter
			}
			int headStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headStart < 2 || headEnd < 0) {
				break;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), dataStart);
			if (next < 0) {
				break;
			}
			byte[] data = new byte[next - dataStart];
			System.arraycopy(body, dataStart, data, 0, data.length);
			addPart(head, data);
			pos = next + 2;
		}
	}

	private void addPart(String head, byte[] data) {
		String disposition = null;
		String type = null;
		for (String line : head.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String h = line.substring(0, colon).trim().toLowerCase();
			if (h.equals("content-disposition")) {
				disposition = line.substring(colon + 1);
			} else if (h.equals("content-type")) {
				type = line.substring(colon + 1).trim();
			}
		}
		if (disposition == null) {
			return;
		}
		String name = headerParam(disposition, "name");
		String filename = headerParam(disposition, "filename");
		if (name == null) {
			return;
		}
		if (filename != null) {
			files.put(name, data);
			fileNames.put(name, filename);
		} else {
			Charset cs = StandardCharsets.UTF_8;
			String charset = type == null ? null : headerParam(type, "charset");
			if (charset != null) {
				try {
					cs = Charset.forName(charset);
				} catch (Exception e) {
					cs = StandardCharsets.UTF_8;
				}
			}
			add(form, name, new String(data, cs));
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
