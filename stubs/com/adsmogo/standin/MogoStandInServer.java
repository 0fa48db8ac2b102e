// Stand-in for the ad servers the ad library calls (config/stat/custom ads at *.adnet.example, Casee,
// WeiQian, Suizong, the geocode service): an outside service, not rebuilt here. Plain JVM code (no
// android classes); it answers from the data files in data/ beside this class (see data/README.txt).
package com.adsmogo.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in HTTP server on 127.0.0.1 ports 80 and 8090 (the hosts file maps the ad hosts there).
 * Dispatches by Host header and path, records every request.
 */
public class MogoStandInServer {

	/** Where the data files are: -Dmogo.standin.data, else the source folder under the working dir. */
	public static final String DATA_PROPERTY = "mogo.standin.data";
	private static final String DATA_DIR = "stubs/com/adsmogo/standin/data";
	private static final int[] PORTS = { 80, 8090 };
	private static final String EMPTY_CONFIG = "[\"empty\"]";
	private static final Pattern IMAGE = Pattern.compile("/img/(.+)-(\\d{1,4})x(\\d{1,4})\\.(png|gif)");

	private static MogoStandInServer instance;

	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final List<Request> requests = new ArrayList<Request>();
	private final Map<String, String> configs = new ConcurrentHashMap<String, String>();
	private final Map<String, Integer> statuses = new ConcurrentHashMap<String, Integer>();
	private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
	private volatile boolean print;

	/** One request as it came in. */
	public static class Request {
		public final String method;
		/** Host header without the port, lower case. */
		public final String host;
		/** The port it came in on (80 or 8090). */
		public final int port;
		/** Path with the raw query, as sent. */
		public final String path;
		/** Header name (lower case) -> values. */
		public final Map<String, List<String>> headers;
		public final String body;

		Request(String method, String host, int port, String path, Map<String, List<String>> headers,
				String body) {
			this.method = method;
			this.host = host;
			this.port = port;
			this.path = path;
			this.headers = headers;
			this.body = body;
		}

		/** First value of a header (any case), or null. */
		public String header(String name) {
			List<String> values = headers.get(name.toLowerCase());
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		/** Path without the query. */
		public String pathOnly() {
			int q = path.indexOf('?');
			return q < 0 ? path : path.substring(0, q);
		}

		/** A query parameter, decoded, or null. */
		public String param(String name) {
			int q = path.indexOf('?');
			if (q < 0) {
				return null;
			}
			for (String pair : path.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				if (key.equals(name)) {
					return eq < 0 ? "" : decode(pair.substring(eq + 1));
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return method + " " + host + (port == 80 ? "" : ":" + port) + path + " " + headers
					+ (body.isEmpty() ? "" : " body=" + body);
		}
	}

	/** One answer. */
	private static class Answer {
		int code = 200;
		String type = "text/plain; charset=utf-8";
		byte[] body = new byte[0];
		Map<String, String> headers = new LinkedHashMap<String, String>();

		Answer(int code) {
			this.code = code;
		}

		Answer(String text) {
			body = text.getBytes(StandardCharsets.UTF_8);
			String t = text.trim();
			if (t.startsWith("{") || t.startsWith("[")) {
				type = "application/json; charset=utf-8";
			} else if (t.startsWith("<")) {
				type = "text/html; charset=utf-8";
			}
		}
	}

	/** Starts the server once (both ports) and returns it; later calls return the same one. */
	public static synchronized MogoStandInServer start() {
		if (instance == null) {
			MogoStandInServer server = new MogoStandInServer();
			try {
				for (int port : PORTS) {
					HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
					http.createContext("/", server::handle);
					http.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, "mogo-standin");
						t.setDaemon(true);
						return t;
					}));
					http.start();
					server.servers.add(http);
				}
			} catch (IOException e) {
				for (HttpServer http : server.servers) {
					http.stop(0);
				}
				throw new IllegalStateException("stand-in server cannot bind 127.0.0.1:80/8090 (another one"
						+ " running? under Robolectric keep com.adsmogo.standin. out of the sandbox)", e);
			}
			instance = server;
		}
		return instance;
	}

	/** The running server, or null. */
	public static synchronized MogoStandInServer get() {
		return instance;
	}

	/** Stops the server (start() makes a new one). */
	public static synchronized void stop() {
		if (instance != null) {
			for (HttpServer http : instance.servers) {
				http.stop(0);
			}
			instance = null;
		}
	}

	/** A copy of the requests recorded so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** Requests to a host (null: any) whose path starts with pathPrefix (null: any). */
	public List<Request> requests(String host, String pathPrefix) {
		List<Request> found = new ArrayList<Request>();
		for (Request r : requests()) {
			if ((host == null || host.equals(r.host)) && (pathPrefix == null || r.path.startsWith(pathPrefix))) {
				found.add(r);
			}
		}
		return found;
	}

	/** Waits up to millis for a request like requests(host, pathPrefix); the first one, or null. */
	public Request waitFor(String host, String pathPrefix, long millis) throws InterruptedException {
		// counted sleeps: under Robolectric the clock calls of instrumented code are the paused clock
		for (long waited = 0;; waited += 20) {
			List<Request> found = requests(host, pathPrefix);
			if (!found.isEmpty()) {
				return found.get(0);
			}
			if (waited >= millis) {
				return null;
			}
			Thread.sleep(20);
		}
	}

	/** Forgets the recorded requests. */
	public void clear() {
		synchronized (requests) {
			requests.clear();
		}
	}

	/** Forgets the recorded requests and every setting made by the setters below. */
	public void reset() {
		clear();
		configs.clear();
		statuses.clear();
		bodies.clear();
	}

	/** /conf for this app id answers json instead of the data file. */
	public void setConfig(String appid, String json) {
		configs.put(appid, json);
	}

	/** /conf for this app id answers ["empty"]. */
	public void setEmpty(String appid) {
		configs.put(appid, EMPTY_CONFIG);
	}

	/** A path ("/conf") or host and path ("cus.adnet.example/custom") answers this code, no body. */
	public void setStatus(String path, int code) {
		statuses.put(path, code);
	}

	/** A host and path ("cus.adnet.example/custom") or a path answers this body (200). */
	public void setBody(String hostAndPath, String body) {
		bodies.put(hostAndPath, body);
	}

	/** Prints each request to System.out. */
	public void setPrint(boolean print) {
		this.print = print;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Request request = record(exchange);
			Answer answer = answer(request);
			Headers out = exchange.getResponseHeaders();
			out.set("Content-Type", answer.type);
			for (Map.Entry<String, String> header : answer.headers.entrySet()) {
				out.set(header.getKey(), header.getValue());
			}
			exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
			if (answer.body.length > 0) {
				OutputStream os = exchange.getResponseBody();
				os.write(answer.body);
				os.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private Request record(HttpExchange exchange) throws IOException {
		Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			headers.put(header.getKey().toLowerCase(), Collections.unmodifiableList(new ArrayList<String>(header.getValue())));
		}
		String host = headers.containsKey("host") ? headers.get("host").get(0) : "";
		int colon = host.lastIndexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		String path = exchange.getRequestURI().getRawPath();
		if (exchange.getRequestURI().getRawQuery() != null) {
			path += "?" + exchange.getRequestURI().getRawQuery();
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Request request = new Request(exchange.getRequestMethod(), host.toLowerCase(),
				exchange.getLocalAddress().getPort(), path, Collections.unmodifiableMap(headers), body);
		synchronized (requests) {
			requests.add(request);
		}
		if (print) {
			System.out.println(request);
		}
		return request;
	}

	private Answer answer(Request r) throws IOException {
		String path = r.pathOnly();
		Integer code = statuses.containsKey(r.host + path) ? statuses.get(r.host + path) : statuses.get(path);
		if (code != null) {
			return new Answer(code);
		}
		String body = bodies.containsKey(r.host + path) ? bodies.get(r.host + path) : bodies.get(path);
		if (body != null) {
			return new Answer(body);
		}
		// any host: images, downloads, landing pages the answers link to
		if (path.startsWith("/img/")) {
			return image(path);
		}
		if (path.startsWith("/files/")) {
			Answer answer = new Answer("stand-in download " + path.substring(7) + "\n");
			answer.type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
					: "application/octet-stream";
			return answer;
		}
		if (path.startsWith("/landing/")) {
			return new Answer("<html><body><h3>Stand-in landing page</h3><p>" + path.substring(9)
					+ "</p></body></html>");
		}
		switch (r.host) {
		case "cfg.adnet.example":
			if (path.equals("/conf")) {
				String aid = r.param("aid");
				String config = aid == null ? null : configs.get(aid);
				if (config == null) {
					config = read("config", aid, ".json");
				}
				return new Answer(config == null ? EMPTY_CONFIG : config);
			}
			if (path.equals("/update")) {
				String update = read("update", r.param("aid"), ".json");
				return new Answer(update == null ? "[]" : update);
			}
			if (path.equals("/Audiance.ashx")) {
				return new Answer(200);
			}
			break;
		case "imp.adnet.example":
			if (path.equals("/stat") || path.equals("/click")) {
				return new Answer(200);
			}
			break;
		case "cus.adnet.example":
			if (path.matches("/(custom|mogo|exchange|premium|recommend)")) {
				String ad = read("custom", r.param("nid"), ".json");
				if (ad == null) {
					ad = read("custom", properties("custom/paths.properties").getProperty(path.substring(1)), ".json");
				}
				return new Answer(ad == null ? "{}" : ad);
			}
			break;
		case "wap.casee.cn":
			if (path.equals("/mo/Mogo.ad")) {
				String ad = read("casee", r.param("appid"), ".json");
				return new Answer(ad == null ? "{}" : ad);
			}
			break;
		case "s2s.adwaken.cn":
			if (path.equals("/wqs2s/getad")) {
				String ad = read("weiqian", r.param("as"), ".json");
				return new Answer(ad == null ? "{\"status\":\"error\",\"message\":\"no ad\"}" : ad);
			}
			if (path.equals("/wqs2s/beacon")) {
				return new Answer(200);
			}
			break;
		case "api.suizong.com":
			return suizong(r, path);
		case "maps.google.com":
			if (path.equals("/maps/api/geocode/json")) {
				// Every point gets this one file whatever latlng asks, unlike the real geocoding
				// service, which answers for the point given.
				String geocode = read(null, "geocode", ".json");
				return new Answer(geocode == null ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}" : geocode);
			}
			break;
		default:
			break;
		}
		return new Answer(404);
	}

	/** Suizong: POSTs whose parameters are request headers; answers in headers (and the ad's body). */
	private Answer suizong(Request r, String path) throws IOException {
		Answer answer;
		switch (path) {
		case "/mobile/ADServerGetAPI":
			answer = new Answer(200);
			Properties ad = properties(name("suizong", r.header("appkey"), ".properties"));
			if (ad.isEmpty()) {
				answer.headers.put("status", "0");
				answer.headers.put("msg", "no ad");
			}
			for (String key : ad.stringPropertyNames()) {
				answer.headers.put(key, ad.getProperty(key));
			}
			return answer;
		case "/mobile/ADServerGetBodyAPI":
			String html = read("suizong", r.header("adid"), ".html");
			answer = html == null ? new Answer(200) : new Answer(html);
			answer.headers.put("status", html == null ? "0" : "1");
			answer.headers.put("result", html == null ? "0" : "1");
			return answer;
		case "/mobile/ADServerShowAPI":
		case "/mobile/ADServerClickAPI":
			answer = new Answer(200);
			answer.headers.put("result", "1");
			return answer;
		default:
			return new Answer(404);
		}
	}

	/** A solid image of the size in its name, coloured per images.properties. */
	private Answer image(String path) throws IOException {
		Matcher m = IMAGE.matcher(path);
		if (!m.matches()) {
			return new Answer(404);
		}
		int width = Math.max(1, Integer.parseInt(m.group(2)));
		int height = Math.max(1, Integer.parseInt(m.group(3)));
		String colour = properties("images.properties").getProperty(m.group(1), "#999999");
		int rgb = Integer.parseInt(colour.substring(1), 16);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, m.group(4), bytes);
		Answer answer = new Answer(200);
		answer.body = bytes.toByteArray();
		// Not image/*: the JVM's URL.getContent() turns image types into an AWT image source, while
		// the library casts the result to an InputStream (as it is on Android).
		answer.type = "application/octet-stream";
		return answer;
	}

	/** folder/name+ext relative to the data folder, or null when name is not a plain file name. */
	private static String name(String folder, String name, String ext) {
		if (name == null || !name.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*")) {
			return null;
		}
		return (folder == null ? "" : folder + "/") + name + ext;
	}

	/** A data file's text without its leading // comment lines, or null. */
	private static String read(String folder, String name, String ext) throws IOException {
		byte[] bytes = readBytes(name(folder, name, ext));
		if (bytes == null) {
			return null;
		}
		String text = new String(bytes, StandardCharsets.UTF_8);
		while (text.startsWith("//")) {
			int end = text.indexOf('\n');
			text = end < 0 ? "" : text.substring(end + 1);
		}
		return text;
	}

	private static Properties properties(String relative) throws IOException {
		Properties properties = new Properties();
		byte[] bytes = readBytes(relative);
		if (bytes != null) {
			properties.load(new StringReader(new String(bytes, StandardCharsets.UTF_8)));
		}
		return properties;
	}

	/** Bytes of a data file: from the data folder, else from the class path; null if none. */
	private static byte[] readBytes(String relative) throws IOException {
		if (relative == null) {
			return null;
		}
		String dir = System.getProperty(DATA_PROPERTY, System.getProperty("user.dir") + "/" + DATA_DIR);
		File file = new File(dir, relative);
		if (file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		InputStream in = MogoStandInServer.class.getResourceAsStream("data/" + relative);
		if (in == null) {
			return null;
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	/** Runs the server by hand and prints each request: run from the project folder. */
	public static void main(String[] args) throws InterruptedException {
		MogoStandInServer server = start();
		server.setPrint(true);
		System.out.println("stand-in ad servers on 127.0.0.1:80 and :8090, data "
				+ System.getProperty(DATA_PROPERTY, System.getProperty("user.dir") + "/" + DATA_DIR));
		Thread.currentThread().join();
	}
}
