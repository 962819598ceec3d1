// Stands in for the app's backend: an HTTP server on 127.0.0.1 that the app reaches through the JVM
// proxy setting (http.proxyHost/http.proxyPort). It dispatches on the action name (the last path
// segment, e.g. login.do) whatever the host and prefix, answers {"flag","msg","data"}, keeps uploads
// and serves them back under /upload/, and draws placeholder pictures for other image addresses.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer {

	/** One action: computes the reply envelope from the request and the store. */
	public interface Action {
		Map<String, Object> run(Req q) throws IOException;
	}

	/** A request: form and query parameters, plus the uploaded file of a multipart request. */
	public static final class Req {
		public final Store s;
		final Map<String, String> params = new HashMap<String, String>();
		byte[] file;
		String fileName;

		Req(Store s) {
			this.s = s;
		}

		/** The parameter, trimmed, or null when missing or empty. */
		public String p(String name) {
			String v = params.get(name);
			return v == null || v.trim().isEmpty() ? null : v.trim();
		}
	}

	private static final Store STORE = new Store();
	private static final Map<String, Action> ACTIONS = new HashMap<String, Action>();
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Set<String> FAIL_NEXT = ConcurrentHashMap.newKeySet();
	private static HttpServer server;
	private static File uploads;

	static {
		AccountActions.register(ACTIONS);
		HomeActions.register(ACTIONS);
		TeacherActions.register(ACTIONS);
		QuestionActions.register(ACTIONS);
		MoneyActions.register(ACTIONS);
	}

	/**
	 * Starts the server once, on the port of -Dbackend.port (default 18080), seeded from seed.json. Each test
	 * sandbox loads these classes anew: a later one finds the port taken and listens on a free one, and each
	 * call points the JVM's proxy setting at the server of the calling sandbox.
	 */
	public static synchronized void ensureStarted() {
		if (server == null)
			start();
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void start() {
		System.setProperty("java.awt.headless", "true");
		STORE.load();
		try {
			uploads = Files.createTempDirectory("backend-upload").toFile();
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
			} catch (BindException e) {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			}
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in cannot start", e);
		}
		server.createContext("/", BackendServer::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		Thread starter = new Thread(server::start); // a daemon starter makes the server's threads daemons,
		starter.setDaemon(true); // so a test or start run can end while it listens
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static int port() {
		return Integer.parseInt(System.getProperty("backend.port", "18080"));
	}

	/** Reseeds the store from seed.json (test isolation). */
	public static void reset() {
		STORE.load();
		FAIL_NEXT.clear();
	}

	/** The next call of the named action answers flag false, as the real server does when it fails (tests). */
	public static void failNext(String action) {
		FAIL_NEXT.add(action);
	}

	public static Store store() {
		return STORE;
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("Backend stand-in on 127.0.0.1:" + server.getAddress().getPort());
		Thread.currentThread().join();
	}

	public static Map<String, Object> ok(String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("flag", true);
		m.put("msg", msg);
		m.put("data", data);
		return m;
	}

	public static Map<String, Object> fail(String msg) {
		Map<String, Object> m = ok(msg, null);
		m.put("flag", false);
		return m;
	}

	static File uploads() {
		return uploads;
	}

	private static void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.endsWith(".do"))
				action(ex, name.substring(0, name.length() - 3));
			else
				file(ex, path, name);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				reply(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void action(HttpExchange ex, String name) throws IOException {
		Req q = new Req(STORE);
		form(q, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(q, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
		else
			form(q, new String(body, StandardCharsets.ISO_8859_1));
		Action a = ACTIONS.get(name);
		Map<String, Object> answer;
		if (a == null)
			answer = fail("未知操作：" + name);
		else if (FAIL_NEXT.remove(name))
			answer = fail("服务器繁忙");
		else
			synchronized (STORE) {
				answer = a.run(q);
			}
		reply(ex, a == null ? 404 : 200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(answer));
	}

	private static void form(Req q, String text) throws IOException {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Splits a multipart body: fields become params, a part with a filename becomes the file. */
	private static void multipart(Req q, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String field = attr(headers, "name"), file = attr(headers, "filename");
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (file != null) {
				q.file = bytes;
				q.fileName = file;
			} else if (field != null)
				q.params.put(field, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/** GET of anything but an action: an upload, a placeholder picture, sound, package or page. */
	private static void file(HttpExchange ex, String path, String name) throws IOException {
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
		File saved = new File(uploads, name);
		if (path.contains("/upload/") && !name.isEmpty() && saved.isFile())
			reply(ex, 200, mime(ext), Files.readAllBytes(saved.toPath()));
		else if (ext.matches("png|jpg|jpeg|gif|bmp|webp"))
			reply(ex, 200, "image/png", picture(path));
		else if (ext.matches("mp3|amr"))
			reply(ex, 200, "audio/mpeg", silence());
		else if (ext.equals("apk"))
			reply(ex, 200, "application/vnd.android.package-archive", apk(name));
		else {
			Map<String, Object> page = STORE.first("pages", "path", path);
			if (page == null)
				reply(ex, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
			else
				reply(ex, 200, "text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + page.get("title")
						+ "</title></head><body><h3>" + page.get("title") + "</h3><p>" + page.get("body") + "</p></body></html>")
						.getBytes(StandardCharsets.UTF_8));
		}
	}

	static String mime(String ext) {
		return ext.equals("mp3") || ext.equals("amr") ? "audio/mpeg" : ext.equals("png") ? "image/png" : "image/jpeg";
	}

	/** A solid square whose colour follows the path, so different pictures look different. */
	static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < 120; y++)
			for (int x = 0; x < 120; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A few silent MPEG audio frames (128 kbit/s, 44.1 kHz). */
	private static byte[] silence() {
		byte[] b = new byte[417 * 20];
		for (int i = 0; i < b.length; i += 417) {
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = (byte) 0x90;
		}
		return b;
	}

	/** The update download: a zip that names the version it stands for. */
	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((name + " " + STORE.obj("version").get("versionNo")).getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
