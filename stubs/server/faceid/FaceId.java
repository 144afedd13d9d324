package faceid;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import web.Http;

/**
 * Stand-in for Face++ FaceID, the REST host that com.ralvivio.xzyd.faceplusplus.Util.API_HOST names, on a free
 * loopback port. Multipart POSTs with api_key and api_secret; each answer is JSON with HTTP 200, {"error": ...} when
 * refused.
 * - /faceid/v1/ocridcard (image): reads the card's printed text from the picture and answers its fields: front
 *   (姓名, 性别, 民族, 出生, 住址, 公民身份号码) or back (签发机关, 有效期限); "unrecognised" without readable text.
 *   The printed text is a pixel code (see {@link #print}): 8 x 8 blocks of four grey levels, two bits each, which
 *   survives the app's own decoding and re-encoding of the picture (a JPEG comment would not).
 * - /faceid/v1/compare (image, image_ref): confidence 0-100 from the similarity of the two faces, the correlation of
 *   their 16 x 16 grey means, with this service's fixed thresholds for the false-accept rates 1e-3, 1e-4 and 1e-5.
 */
public class FaceId {
	/** The app's account at this service. */
	public static final String API_KEY = "XZYD_FACEID_KEY", API_SECRET = "XZYD_FACEID_SECRET";
	static final int BLOCK = 8, COLUMNS = 40, CELLS = 16;
	static final byte[] MAGIC = "IDC".getBytes(StandardCharsets.US_ASCII);
	HttpServer server;
	/** How many requests it has answered. */
	public volatile int answered;

	/** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:PORT */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/faceid/v1/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			Map<String, byte[]> parts = Http.multipart(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")), Http.body(exchange));
			String path = exchange.getRequestURI().getPath();
			if (!API_KEY.equals(text(parts.get("api_key"))) || !API_SECRET.equals(text(parts.get("api_secret")))) {
				answer = new JSONObject().put("error", "AUTHENTICATION_ERROR");
			} else if (path.endsWith("/ocridcard")) {
				answer = ocr(image(parts.get("image")));
			} else if (path.endsWith("/compare")) {
				answer = compare(image(parts.get("image")), image(parts.get("image_ref")));
			} else {
				answer = new JSONObject().put("error", "API_NOT_FOUND");
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		Http.reply(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		answered++;
	}

	JSONObject ocr(BufferedImage card) throws Exception {
		String text = card == null ? null : read(card);
		if (text != null && text.contains("公民身份号码")) {
			Matcher birth = Pattern.compile("出生\\s*(\\d+)年(\\d+)月(\\d+)日").matcher(text);
			if (birth.find()) {
				return new JSONObject().put("side", "front").put("name", field(text, "姓名")).put("gender", field(text, "性别"))
						.put("race", field(text, "民族")).put("address", field(text, "住址"))
						.put("birthday", new JSONObject().put("year", birth.group(1)).put("month", birth.group(2)).put("day", birth.group(3)))
						.put("id_card_number", field(text, "公民身份号码"));
			}
		} else if (text != null && text.contains("签发机关")) {
			return new JSONObject().put("side", "back").put("issued_by", field(text, "签发机关")).put("valid_date", field(text, "有效期限"));
		}
		return new JSONObject().put("error", "unrecognised");
	}

	JSONObject compare(BufferedImage face, BufferedImage ref) throws Exception {
		double[] a = face == null ? null : greys(face), b = ref == null ? null : greys(ref);
		double ab = 0, aa = 0, bb = 0;
		for (int i = 0; a != null && b != null && i < a.length; i++) {
			ab += a[i] * b[i];
			aa += a[i] * a[i];
			bb += b[i] * b[i];
		}
		if (aa == 0 || bb == 0) {
			return new JSONObject().put("error", "NO_FACE_FOUND");
		}
		double confidence = Math.round(Math.max(0, ab / Math.sqrt(aa * bb)) * 100000) / 1000.0;
		return new JSONObject().put("confidence", confidence)
				.put("thresholds", new JSONObject().put("1e-3", 75.0).put("1e-4", 80.0).put("1e-5", 85.0));
	}

	/** The picture's 16 x 16 grey means, less their average (no face: all zero). */
	static double[] greys(BufferedImage image) {
		double[] cells = new double[CELLS * CELLS];
		int w = image.getWidth(), h = image.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				cells[y * CELLS / h * CELLS + x * CELLS / w] += grey(image.getRGB(x, y));
			}
		}
		double mean = 0;
		for (int i = 0; i < cells.length; i++) {
			mean += cells[i] / cells.length;
		}
		for (int i = 0; i < cells.length; i++) {
			cells[i] -= mean;
		}
		return cells;
	}

	/** Prints text into the picture's top left corner as the pixel code that the OCR reads. */
	public static void print(BufferedImage picture, String text) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream code = new ByteArrayOutputStream();
		code.write(MAGIC, 0, MAGIC.length);
		code.write(data.length >> 8);
		code.write(data.length & 255);
		code.write(data, 0, data.length);
		byte[] bytes = code.toByteArray();
		for (int i = 0; i < bytes.length * 4; i++) {
			int grey = (bytes[i / 4] >> (6 - i % 4 * 2) & 3) * 85;
			for (int y = 0; y < BLOCK; y++) {
				for (int x = 0; x < BLOCK; x++) {
					picture.setRGB(i % COLUMNS * BLOCK + x, i / COLUMNS * BLOCK + y, grey * 0x010101);
				}
			}
		}
	}

	/** The text of the pixel code, or null. */
	static String read(BufferedImage picture) {
		int capacity = (picture.getWidth() / BLOCK < COLUMNS ? 0 : picture.getHeight() / BLOCK * COLUMNS) / 4;
		byte[] bytes = new byte[capacity];
		for (int i = 0; i < capacity * 4; i++) {
			int x = i % COLUMNS * BLOCK + BLOCK / 2, y = i / COLUMNS * BLOCK + BLOCK / 2;
			int level = (grey(picture.getRGB(x, y)) + grey(picture.getRGB(x - 1, y - 1)) + 85) / 170;
			bytes[i / 4] |= Math.min(level, 3) << (6 - i % 4 * 2);
		}
		int length = capacity < 5 ? -1 : (bytes[3] & 255) << 8 | bytes[4] & 255;
		if (length < 0 || length > capacity - 5 || !new String(bytes, 0, 3, StandardCharsets.US_ASCII).equals("IDC")) {
			return null;
		}
		return new String(bytes, 5, length, StandardCharsets.UTF_8);
	}

	static String field(String text, String label) {
		Matcher value = Pattern.compile(label + "\\s*(\\S+)").matcher(text);
		return value.find() ? value.group(1) : "";
	}

	static int grey(int rgb) {
		return ((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000;
	}

	static BufferedImage image(byte[] bytes) throws IOException {
		return bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
	}

	static String text(byte[] bytes) {
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}
}
