package replacement.server;

import com.sky.and.data.SkyDataMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web service: own code written from the app's callers. Answers
 * POST /<module>/<id>.sky (form field or multipart SKY_WEB_CALL_PARAMETER, reply = one SkyDataMap
 * trans string), serves the pages and images the Store holds. Handlers are added per "module/id"
 * with on(); each module class registers its own (see Maniam).
 */
public class ReplacementServer {
	public static final String PARAM = "SKY_WEB_CALL_PARAMETER";

	/** One call: the parsed parameter, the uploaded file (or null) and the Host the app used. */
	public static class Req {
		public final String key, host;
		public final SkyDataMap param;
		public final byte[] file;
		public final String fileName;

		Req(String key, String host, SkyDataMap param, byte[] file, String fileName) {
			this.key = key; this.host = host; this.param = param; this.file = file; this.fileName = fileName;
		}

		/** "http://<host the app called>" so URLs handed out point back here. */
		public String base() { return "http://" + host; }
	}

	public interface Handler { SkyDataMap handle(Req q); }

	private final int port;
	private final Store store = new Store();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer http;

	public ReplacementServer(int port) {
		this.port = port;
		Maniam.register(this);
		Board.register(this);
		PayGate.register(this);
		Join.register(this);
		PhoneChat.register(this);
		Nmc.register(this);
		Talk.register(this);
		Chat.register(this);
		Cas.register(this);
		Members.register(this);
		Friends.register(this);
	}

	public void on(String key, Handler h) { handlers.put(key, h); }

	public Store store() { return store; }

	public void start() {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		http.createContext("/", this::serve);
		http.start();
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() { if (http != null) http.stop(0); }

	public static SkyDataMap reply(int code, String errSt) {
		SkyDataMap r = new SkyDataMap();
		r.put("ResultCode", String.valueOf(code));
		if (errSt != null) r.put("ErrSt", errSt);
		return r;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = readAll(ex.getRequestBody());
			byte[] img;
			String page;
			synchronized (store) {
				img = store.images.get(query == null ? path : path + "?" + query);
				if (img == null) img = store.images.get(path);
				page = store.pages.get(path);
				if (page == null) page = Cas.page(store.cas, path);
			}
			if (img != null) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg", img);
				return;
			}
			if (page != null) {
				send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			Matcher m = Pattern.compile("^/([^/]+)/([^/]+)\\.sky$").matcher(path);
			if (!m.matches()) {
				send(ex, 404, "text/plain", "페이지를 찾을 수 없습니다.".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String key = m.group(1) + "/" + m.group(2);
			Req q = parse(ex, key, body);
			Handler h = handlers.get(key);
			SkyDataMap r;
			synchronized (store) {
				store.log(key, q.param);
				if (h == null) r = reply(-1, "알 수 없는 요청입니다: " + key);
				else {
					try {
						r = h.handle(q);
					} catch (RuntimeException e) {
						e.printStackTrace();
						r = reply(-500, "서버 오류가 발생했습니다.");
					}
				}
			}
			send(ex, 200, "text/plain; charset=UTF-8", r.toTransString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Form body (whatever Content-Type says) or multipart with the parameter and a "file" part. */
	private Req parse(HttpExchange ex, String key, byte[] body) {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) host = "127.0.0.1:" + getPort();
		String st = null, fileName = null;
		byte[] file = null;
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data") && ct.contains("boundary=")) {
			String b = ct.substring(ct.indexOf("boundary=") + 9);
			if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) b = b.substring(1, b.length() - 1);
			// ISO-8859-1 maps each byte to one char, so indexes are byte offsets.
			String raw = new String(body, StandardCharsets.ISO_8859_1);
			String delim = "--" + b;
			int at = raw.indexOf(delim);
			while (at >= 0) {
				int start = at + delim.length();
				if (raw.startsWith("--", start)) break;
				int next = raw.indexOf("\r\n" + delim, start);
				if (next < 0) break;
				int hend = raw.indexOf("\r\n\r\n", start);
				if (hend < 0 || hend > next) break;
				String heads = raw.substring(start, hend);
				byte[] data = java.util.Arrays.copyOfRange(body, hend + 4, next);
				Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(heads);
				Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(heads);
				String name = n.find() ? n.group(1) : "";
				if (PARAM.equals(name)) st = new String(data, StandardCharsets.UTF_8);
				else if ("file".equals(name)) {
					file = data;
					fileName = f.find() ? new String(f.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
				}
				at = next + 2;
			}
		} else {
			st = formField(new String(body, StandardCharsets.UTF_8), PARAM);
			if (st == null) st = formField(ex.getRequestURI().getRawQuery(), PARAM);
		}
		SkyDataMap param = new SkyDataMap();
		if (st != null) param.parseFromTransSt(st.trim());
		return new Req(key, host, param, file, fileName);
	}

	private static String formField(String form, String name) {
		if (form == null) return null;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (name.equals(k)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(data); }
	}

	/** Starts on the port given (default 8183) and keeps running. */
	public static void main(String[] args) {
		ReplacementServer s = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8183);
		s.start();
		System.out.println("Replacement server on http://127.0.0.1:" + s.getPort());
	}
}
