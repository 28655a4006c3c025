// Stand-in for FunPhoto's servers, config.example and apps.example: one HTTP server on 127.0.0.1
// that the app reaches through the http.proxyHost/http.proxyPort settings. Its config answers and
// effect lists come from data.txt beside it; the effects themselves (grey, mirror, negative) are a
// plain stand-in for the real effect renderer, drawn with javax.imageio.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class AppServer {
	public final Map<String, String> config = new HashMap<>();
	public final Set<String> ids = ConcurrentHashMap.newKeySet();
	private final Map<String, List<String[]>> lists = new HashMap<>();
	private final List<byte[]> results = new CopyOnWriteArrayList<>();
	private final HttpServer http;

	public AppServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/server/appserver/data.txt"))) {
			String[] f = line.split(" ", 4);
			if (f[0].equals("config")) {
				config.put(f[1] + " " + f[2], f[3]);
			} else if (f[0].equals("effect")) {
				lists.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new String[] {f[2], f[3]});
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Map<String, String> q = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String p : uri.getRawQuery().split("&")) {
				String[] kv = p.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		String page = uri.getHost() + uri.getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = "text/plain";
		Object answer = null;
		try {
			switch (page) {
			case "config.example/new/kv.php":
				answer = config.get(q.get("type") + " " + q.get("k"));
				break;
			case "config.example/gcm/register.php":
				String id = q.getOrDefault("regId", "").trim();
				if (!id.isEmpty()) {
					ids.add(id);
					answer = "OK";
				}
				break;
			case "apps.example/blue/iapp.php":
				answer = list(q.get("cid"));
				break;
			case "apps.example/fun/thumb.php":
				BufferedImage pattern = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 64; y++) {
					for (int x = 0; x < 64; x++) {
						pattern.setRGB(x, y, x * 4 << 16 | y * 4 << 8 | 160);
					}
				}
				answer = jpeg(apply(q.get("effect"), pattern));
				type = "image/jpeg";
				break;
			case "apps.example/fun/make.php":
				BufferedImage photo = ImageIO.read(new ByteArrayInputStream(body));
				if (photo != null) {
					results.add(jpeg(apply(q.get("effect"), photo)));
					String n = "id=" + (results.size() - 1);
					answer = "{\"pic\":\"http://apps.example/fun/pic.php?" + n
							+ "\",\"more\":\"http://apps.example/fun/show.php?" + n + "\"}";
				}
				break;
			case "apps.example/fun/pic.php":
				answer = results.get(Integer.parseInt(q.get("id")));
				type = "image/jpeg";
				break;
			case "apps.example/fun/show.php":
				answer = "<img src=\"http://apps.example/fun/pic.php?id=" + Integer.parseInt(q.get("id")) + "\">";
				type = "text/html";
				break;
			}
		} catch (RuntimeException e) {
			answer = null; // an unknown effect or result
		}
		byte[] out = answer instanceof String ? ((String) answer).getBytes(StandardCharsets.UTF_8) : (byte[]) answer;
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (out != null) {
				os.write(out);
			}
		}
	}

	private String list(String cid) {
		StringBuilder json = new StringBuilder();
		for (String[] e : lists.get(cid)) {
			json.append(json.length() == 0 ? "" : ",").append("{\"img\":\"http://apps.example/fun/thumb.php?effect=")
					.append(e[0]).append("\",\"url\":\"http://apps.example/fun/make.php?effect=").append(e[0])
					.append("\",\"name\":\"").append(e[1]).append("\"}");
		}
		return "{\"cont\":[" + json + "]}";
	}

	// The effect that the address names, applied to the picture.
	static BufferedImage apply(String effect, BufferedImage in) {
		int w = in.getWidth(), h = in.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = in.getRGB(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
				switch (effect) {
				case "grey":
					int v = (r * 30 + g * 59 + b * 11) / 100;
					rgb = v << 16 | v << 8 | v;
					break;
				case "mirror":
					rgb = in.getRGB(w - 1 - x, y);
					break;
				case "negative":
					rgb = ~rgb;
					break;
				default:
					throw new IllegalArgumentException("unknown effect " + effect);
				}
				out.setRGB(x, y, rgb & 0xffffff);
			}
		}
		return out;
	}

	private static byte[] jpeg(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
