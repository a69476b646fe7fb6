// Stands in for the store chain's servers the app talks to: the REST backend (/rest), the picture,
// media and update-package files its replies name, the user-behaviour trace and crash-report collector
// (/trace/<env>/), the reverse geocoder (/geocoder), the web pages (/pages/..., /share/...) and,
// through PushServer, the XMPP push server. All on 127.0.0.1.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	public static final int HTTP_PORT = 18080, XMPP_PORT = 15222;
	private static final Pattern IMG = Pattern.compile("/img/([A-Za-z0-9-]+)_(\\d{1,4})x(\\d{1,4})\\.png");
	private static StubServer running;

	private final int port;
	private final String base;
	private HttpServer http;
	private PushServer push;
	private volatile Backend backend;
	private volatile String lastAppKey;
	private final List<String> calls = new ArrayList<>();
	private final List<Map<String, String>> traces = new ArrayList<>(), errorReports = new ArrayList<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	private StubServer(int port) {
		this.port = port;
		this.base = "http://127.0.0.1:" + port + "/";
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : HTTP_PORT);
		System.out.println("REST     " + s.base + "rest?appkey=<env>&format=xml&method=...");
		System.out.println("trace    " + s.base + "trace/<env>/");
		System.out.println("geocoder " + s.base + "geocoder?location=<lat>,<lng>&output=xml&key=...");
		System.out.println("pages    " + s.base + "pages/...  " + s.base + "share/...");
		System.out.println("XMPP     127.0.0.1:" + XMPP_PORT + " (domain " + PushServer.DOMAIN + ", accounts " + PushServer.PREFIX + "<vid>)");
	}

	/** Starts both servers on 18080 / 15222, or returns the running instance. */
	public static StubServer start() {
		return start(HTTP_PORT);
	}

	public static synchronized StubServer start(int httpPort) {
		if (running == null) {
			StubServer s = new StubServer(httpPort);
			try {
				s.open();
			} catch (Exception e) {
				s.close();
				throw new IllegalStateException("stub server did not start", e);
			}
			running = s;
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) running.close();
		running = null;
	}

	private void open() throws Exception {
		System.setProperty("java.awt.headless", "true");
		push = new PushServer(XMPP_PORT);
		push.start();
		backend = new Backend(base, push::addVisitor);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver-http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	private void close() {
		if (http != null) http.stop(0);
		if (push != null) push.stop();
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Matcher img = IMG.matcher(path);
			if (path.equals("/rest")) {
				synchronized (this) {
					lastAppKey = q.get("appkey");
					calls.add(q.getOrDefault("method", ""));
				}
				send(ex, 200, "text/xml; charset=UTF-8", backend.handle(q).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/trace/")) {
				trace(ex, path, q, body);
			} else if (path.equals("/geocoder")) {
				send(ex, 200, "text/xml; charset=UTF-8", backend.geocode(q.get("location")).getBytes(StandardCharsets.UTF_8));
			} else if (img.matches()) {
				send(ex, 200, "image/png", files.computeIfAbsent(path, k -> png(img.group(1), Integer.parseInt(img.group(2)), Integer.parseInt(img.group(3)))));
			} else if (path.matches("/media/[A-Za-z0-9-]+\\.wav")) {
				send(ex, 200, "audio/x-wav", files.computeIfAbsent(path, k -> wav(2)));
			} else if (path.matches("/media/[A-Za-z0-9-]+\\.mp4")) {
				send(ex, 200, "video/mp4", files.computeIfAbsent(path, k -> mp4()));
			} else if (path.matches("/files/[A-Za-z0-9.-]+\\.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", files.computeIfAbsent(path, this::apk));
			} else {
				String html = backend.page(path, q);
				if (html == null) send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	/** Query parameters, decoded as UTF-8 with '+' for space; the first of a repeated name wins. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			int b = in[i];
			if (b == '+') b = ' ';
			else if (b == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
				b = Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16);
				i += 2;
			}
			out.write(b);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** UserTrace's GET (one event in the query) and HandlerException's POST (an error report in a raw body). */
	private void trace(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
		Map<String, String> rec;
		if ("POST".equals(ex.getRequestMethod())) {
			String text = new String(body, StandardCharsets.UTF_8);
			int at = text.indexOf("&errMsg=");
			rec = new HashMap<>(query(at < 0 ? text : text.substring(0, at)));
			rec.put("errMsg", at < 0 ? "" : text.substring(at + "&errMsg=".length()));
		} else {
			rec = new HashMap<>(q);
		}
		rec.put("env", path.replaceAll("^/trace/([^/]*).*$", "$1"));
		rec.put("userAgent", String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
		synchronized (this) {
			("POST".equals(ex.getRequestMethod()) ? errorReports : traces).add(rec);
		}
		send(ex, 200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ generated files

	/** A PNG of w x h in one colour picked from the name. */
	private static byte[] png(String name, int w, int h) {
		BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A WAV of the given seconds: 440 Hz, 8 kHz, 16-bit mono PCM. */
	private static byte[] wav(int seconds) {
		int rate = 8000, samples = rate * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000));
		return b.array();
	}

	/** A tiny MP4 header (an ftyp box); the app only streams it to a player. */
	private static byte[] mp4() {
		ByteBuffer b = ByteBuffer.allocate(24);
		b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
		return b.array();
	}

	/** The update package: a small zip naming the version it stands for. */
	private byte[] apk(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\nName: " + path.substring(path.lastIndexOf('/') + 1) + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ API for tests and the app's start command

	public String baseUrl() {
		return base;
	}

	/** The appkey of the last REST call (dev, testnew, demo or prod). */
	public String lastAppKey() {
		return lastAppKey;
	}

	/** The method of each REST call so far, in order. */
	public synchronized List<String> calls() {
		return new ArrayList<>(calls);
	}

	/** One map per trace GET: vid, ce, s, ct, events, t, env, userAgent. */
	public synchronized List<Map<String, String>> traceEvents() {
		return new ArrayList<>(traces);
	}

	/** One map per error-report POST: as traceEvents plus errMsg. */
	public synchronized List<Map<String, String>> errorReports() {
		return new ArrayList<>(errorReports);
	}

	/** The status MyMsg.status.update gave this MsgID (e.g. "Open"), or null. */
	public String msgStatus(String msgId) {
		Backend b = backend;
		synchronized (b) {
			return b.msgStatus.get(msgId);
		}
	}

	/** A copy of the member registered under this mobile number (id, mobile, password, token, card, ...), or null. */
	public Map<String, String> member(String mobile) {
		Backend b = backend;
		synchronized (b) {
			Map<String, String> m = b.members.get(mobile);
			return m == null ? null : new HashMap<>(m);
		}
	}

	/** The points on the member's card (0 without a card), or -1 for an unknown member. */
	public int memberPoints(String mobile) {
		Backend b = backend;
		synchronized (b) {
			Map<String, String> m = b.members.get(mobile);
			return m == null ? -1 : Integer.parseInt(b.points(m));
		}
	}

	/** The stock left of a gift, or -1 for an unknown gift. */
	public int giftStock(String giftId) {
		Backend b = backend;
		synchronized (b) {
			for (Map<String, String> g : b.gifts)
				if (g.get("id").equals(giftId)) return Integer.parseInt(g.get("stock"));
			return -1;
		}
	}

	/** A copy of the visitor record (vid, os, recommendCode, stores "12,34,", Province, City, ...), or null. */
	public Map<String, String> visitor(String vid) {
		Backend b = backend;
		synchronized (b) {
			Map<String, String> v = b.visitors.get(vid);
			return v == null ? null : new HashMap<>(v);
		}
	}

	/** Makes app.version.get offer this latest version, optionally as a must-update. */
	public void setLatestVersion(String number, boolean mustUpdate) {
		backend.setLatestVersion(number, mustUpdate);
	}

	/** Pushes a notice (MsgType Notify or WebMsg) to the visitor's XMPP account; returns its MsgID. */
	public String sendPush(String vid, String title, String type, String url) {
		return sendPush(vid, title, title, type, url);
	}

	public String sendPush(String vid, String title, String body, String type, String url) {
		return push.send(vid, title, body, type, url);
	}

	/** Whether the visitor's XMPP account has an available session. */
	public boolean isOnline(String vid) {
		return push.isOnline(vid);
	}

	/** Back to the seed data: members, visitors, likes, stock, points and the records above start afresh. */
	public synchronized void reset() {
		backend = new Backend(base, push::addVisitor);
		lastAppKey = null;
		calls.clear();
		traces.clear();
		errorReports.clear();
	}
}
