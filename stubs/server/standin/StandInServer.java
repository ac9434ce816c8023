/*
 * Stand-in for the app's backend and for Google's geocoding and directions web APIs, which can't be
 * had here: a small HTTP server on the loopback address. It answers the six backend calls, geocode,
 * directions and the images that its data names, each computed from the request and from
 * stubs/server/data.json. OTPs are printed on the console instead of sent by SMS. See README.md.
 *
 * Run: java -cp <classes with org.json> standin.StandInServer [port] [data file]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps the data and all changing state for every request. handle holds the
 * instance's lock around answer, so with the cached thread pool the maps and the receipt counter
 * still change one request at a time. Images are drawn outside the lock, since png uses only the
 * path.
 */
public class StandInServer {
	/** Shops farther than this from the searched point are not found. */
	static final double RADIUS_KM = 3;

	/**
	 * Parsed once and never written. profile copies a shop before prefixing its image names, so
	 * URLs never pile up in the data.
	 */
	final JSONObject data;
	final SecureRandom random = new SecureRandom();
	/**
	 * Maps a phone to the four-digit code still waiting to be entered. The code is removed once it
	 * confirms the phone.
	 */
	final Map<String, String> otps = new HashMap<String, String>();
	/**
	 * Holds one token per phone. A new confirmation replaces that phone's token.
	 */
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, JSONArray> orders = new HashMap<String, JSONArray>();
	/**
	 * Incremented before use, so the first order gets "Receipt No. 1001".
	 */
	int receipts = 1000;

	StandInServer(JSONObject data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		// The default data path is relative to the working directory.
		start(port, args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("Stand-in server at http://127.0.0.1:" + port + "/");
	}

	/** Starts the server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
		// A missing or malformed data file makes start throw before any socket is bound.
		final StandInServer stand = new StandInServer(
				new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
		// A backlog of 0 asks HttpServer for the system's default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> stand.handle(exchange));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			// Any name under /images/ gets a PNG; this path never answers 404.
			if (path.startsWith("/images/")) {
				body = png(path);
				type = "image/png";
			} else {
				Object answer;
				synchronized (this) {
					answer = answer(path, q, images);
				}
				if (answer == null) {
					status = 404;
					answer = new JSONObject().put("error", "Not found");
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 400;
			body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	Object answer(String path, Map<String, String> q, String images) throws JSONException {
		// Routes match on the end of the path, so any prefix works. Register, geocode and
		// directions are answered before the session check.
		if (path.endsWith("/register")) return register(q);
		if (path.endsWith("/geocode/json")) return geocode(q);
		if (path.endsWith("/directions/json")) return directions(q);
		// A missing token throws and gives 400, and a one-character token such as "0" never counts
		// as a session. With a phone, the token must be that phone's own; without one, any live
		// token passes.
		boolean session = q.get("token").length() > 1 && (q.containsKey("phone")
				? q.get("token").equals(sessions.get(q.get("phone"))) : sessions.containsValue(q.get("token")));
		if (!session) {
			// The message route answers in chat form and echoes index, so the refusal shows as a
			// chat answer.
			if (path.endsWith("/message"))
				return new JSONObject().put("id", Integer.parseInt(q.get("index"))).put("response",
						new JSONArray().put(new JSONObject().put("type", 0).put("text", "Please register again.")));
			return new JSONObject().put("error", "Your session has ended. Please register again.");
		}
		if (path.endsWith("/search")) return search(q, images);
		// A phone with no orders gets an empty array rather than an error.
		if (path.endsWith("/customerorders")) return orders.containsKey(q.get("phone")) ? orders.get(q.get("phone")) : new JSONArray();
		JSONObject shop = shop(q.get("bid"), q.get("brid"));
		// A missing bid or brid matches no shop and gives this error rather than 400.
		if (shop == null) return new JSONObject().put("error", "No such shop");
		if (path.endsWith("/shop")) return profile(shop, images);
		if (path.endsWith("/message")) return message(shop, q, images);
		if (path.endsWith("/mobileorder")) return order(shop, q);
		// A known shop with an unknown route falls through to null, which handle turns into 404.
		return null;
	}

	/**
	 * A one-character token asks for the OTP; the printed OTP confirms the phone and gives a session
	 * token; OTP "0" issues a new one. A phone that carries its session token is refreshed.
	 */
	JSONObject register(Map<String, String> q) throws JSONException {
		String phone = q.get("phone"), otp = q.get("otp");
		JSONObject r = new JSONObject().put("name", "").put("address", "").put("error", "");
		if (!phone.matches("\\d{10}"))
			return r.put("token", "").put("error", "A 10 digit mobile number is required");
		// A phone that sends its current token skips the OTP and gets the same token back.
		if (!q.get("token").equals(sessions.get(phone))) {
			// An empty code, "0" or no pending code issues a new one and replaces any earlier
			// code. Token "0" tells the app to wait for the code.
			if (otp.length() == 0 || otp.equals("0") || !otps.containsKey(phone)) {
				// Padded to four digits, e.g. 42 gives "0042".
				otps.put(phone, String.format(Locale.ROOT, "%04d", random.nextInt(10000)));
				System.out.println("OTP for " + phone + ": " + otps.get(phone));
				return r.put("token", "0");
			}
			// A wrong code keeps the pending one, so the user can try again.
			if (!otp.equals(otps.get(phone)))
				return r.put("token", "").put("error", "The OTP code is wrong. Enter '0' for a new code.");
			otps.remove(phone);
			// Two hex numbers without leading zeros, so the token is between 2 and 32 characters
			// long.
			sessions.put(phone, Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
		}
		// producttypes is the JSON array's text stored as a string, not a nested array.
		return r.put("token", sessions.get(phone)).put("producttypes", types(null).toString());
	}

	/** Shops of the type (0: any) near the point whose texts hold every query word, nearest first. */
	JSONObject search(Map<String, String> q, String images) throws JSONException {
		int type = Integer.parseInt(q.get("type"));
		double lat = Double.parseDouble(q.get("latitude")), lng = Double.parseDouble(q.get("longitude"));
		List<JSONObject> near = new ArrayList<JSONObject>();
		JSONArray shops = data.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++)
			if (km(lat, lng, shops.getJSONObject(i)) <= RADIUS_KM) near.add(shops.getJSONObject(i));
		// Distances are computed again in each comparison, and ties keep the data's order.
		near.sort((a, b) -> Double.compare(km(lat, lng, a), km(lat, lng, b)));

		// Types are collected from every nearby shop before the type and query filter, so
		// producttypes lists all types in range even when few shops match.
		TreeSet<Integer> found = new TreeSet<Integer>();
		JSONArray business = new JSONArray(), deals = new JSONArray();
		for (JSONObject shop : near) {
			found.add(shop.getInt("type"));
			// An empty query splits into one empty word, which every text holds, so all nearby
			// shops of the type match.
			if ((type != 0 && shop.getInt("type") != type) || !holds(text(shop), q.get("query"))) continue;
			JSONObject row = new JSONObject();
			// Only these keys are copied, keeping products, deals and services out of search rows.
			for (String key : new String[]{"bid", "brid", "name", "suggestion", "latitude", "longitude", "open", "onlineorder",
					"delivery", "rating", "minimum_order_cost", "delivery_cost", "delivery_time"})
				row.put(key, shop.get(key));
			business.put(row.put("image", images + shop.getString("image")));
			JSONArray shopDeals = shop.getJSONArray("deals");
			for (int i = 0; i < shopDeals.length(); i++)
				deals.put(new JSONObject().put("bid", shop.getInt("bid")).put("image", images + shopDeals.getJSONObject(i).getString("image")));
		}
		return new JSONObject().put("business", business).put("deal", deals).put("producttypes", types(found).toString());
	}

	JSONObject profile(JSONObject shop, String images) throws JSONException {
		// Re-parsing the text makes a deep copy; each image name "a.png" becomes images + "a.png"
		// only in the copy.
		JSONObject p = new JSONObject(shop.toString()).put("error", "");
		// getJSONArray throws on a missing key, so a shop without image_list, deals, services or
		// products gives 400.
		JSONArray list = p.getJSONArray("image_list");
		for (int i = 0; i < list.length(); i++) list.put(i, images + list.getString(i));
		for (String key : new String[]{"deals", "services"}) {
			JSONArray items = p.getJSONArray(key);
			for (int i = 0; i < items.length(); i++)
				items.getJSONObject(i).put("image", images + items.getJSONObject(i).getString("image"));
		}
		JSONArray products = p.getJSONArray("products");
		for (int c = 0; c < products.length(); c++) {
			JSONArray items = products.getJSONObject(c).getJSONArray("products");
			for (int i = 0; i < items.length(); i++)
				items.getJSONObject(i).put("image", images + items.getJSONObject(i).getString("image"));
		}
		return p;
	}

	/** "initialize" greets, "time" gives the hours, "chase" tells of the shop; else its products. */
	JSONObject message(JSONObject shop, Map<String, String> q, String images) throws JSONException {
		String text = q.get("message").trim();
		JSONArray response = new JSONArray();
		String answer = null;
		if (text.equalsIgnoreCase("initialize")) {
			answer = "Welcome to " + shop.getString("name") + "! Ask us for a product by its name, say 'time' for our hours or 'chase' to know more about us.";
		} else if (text.equalsIgnoreCase("time")) {
			// The open flag comes from the data, not from the clock compared with the hours.
			answer = "We are open " + shop.getString("hours") + (shop.getBoolean("open") ? ". We are open now." : ". We are closed right now.");
		} else if (text.equalsIgnoreCase("chase")) {
			answer = shop.getString("name") + ": " + shop.getString("suggestion") + ". " + (!shop.getBoolean("onlineorder")
					? "Chat with us here and visit our shop at " + shop.getString("address") + "."
					: "Order here in the chat or from our product tabs; the minimum order is \u20B9 " + shop.getInt("minimum_order_cost")
					+ (shop.getBoolean("delivery") ? ", delivered in " + shop.getString("delivery_time") + "." : ", picked up at our shop."));
		} else {
			JSONArray products = shop.getJSONArray("products");
			for (int c = 0; c < products.length(); c++) {
				String category = products.getJSONObject(c).getString("category");
				JSONArray items = products.getJSONObject(c).getJSONArray("products");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					// Every word of the message must be in the product's name, so a blank message
					// lists every product.
					if (!holds(item.getString("name"), text)) continue;
					int sale = item.getInt("sale");
					// A sale of 0 leaves the price out of the text, e.g. "Chicken Biryani : ₹ 260"
					// versus just the name.
					response.put(new JSONObject().put("type", 1).put("name", item.getString("name")).put("sale", sale)
							.put("text", item.getString("name") + (sale > 0 ? " : \u20B9 " + sale : ""))
							.put("identifier", category + "_" + item.getInt("pid"))
							.put("images", new JSONArray().put(images + item.getString("image"))));
				}
			}
			// The "not found" text is added only when no product matched. After the keyword
			// answers, it is the only text row that follows product rows.
			if (response.length() == 0)
				answer = "Sorry, we could not find '" + text + "'. Ask for a product by its name, or say 'time' or 'chase'.";
		}
		if (answer != null) response.put(new JSONObject().put("type", 0).put("text", answer));
		return new JSONObject().put("id", Integer.parseInt(q.get("index"))).put("response", response);
	}

	/** Keeps the order for the phone, newest first, so that customerorders lists it. */
	JSONObject order(JSONObject shop, Map<String, String> q) throws JSONException {
		if (!orders.containsKey(q.get("phone"))) orders.put(q.get("phone"), new JSONArray());
		JSONArray list = orders.get(q.get("phone"));
		// The order's contact is the first number of the shop's comma-separated contact list.
		JSONObject order = new JSONObject().put("shop", shop.getString("name")).put("receipt", "Receipt No. " + (++receipts))
				.put("status", "Order placed").put("time", new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date()))
				.put("cart", q.get("cart")).put("contact", shop.getString("contact").split(",")[0].trim())
				.put("cost", Integer.parseInt(q.get("cost")));
		// JSONArray has no insert, so each order moves up one slot from the end before the new one
		// takes slot 0: [A,B] becomes [A,B,B], then [A,A,B], then [N,A,B].
		for (int i = list.length(); i > 0; i--) list.put(i, list.get(i - 1));
		list.put(0, order);
		return new JSONObject().put("error", "");
	}

	/** The nearest locality of the data, as Google's address components. */
	JSONObject geocode(Map<String, String> q) throws JSONException {
		String[] latlng = q.get("latlng").split(",");
		double lat = Double.parseDouble(latlng[0]), lng = Double.parseDouble(latlng[1]);
		JSONArray localities = data.getJSONArray("localities");
		JSONObject best = null;
		// Ties keep the earlier locality, because the comparison is strict. Empty localities leave
		// best null, and the request gets 400.
		for (int i = 0; i < localities.length(); i++)
			if (best == null || km(lat, lng, localities.getJSONObject(i)) < km(lat, lng, best)) best = localities.getJSONObject(i);
		JSONArray components = new JSONArray()
				.put(component(best.getString("sublocality"), "sublocality", "sublocality_level_1", "political"))
				.put(component(best.getString("locality"), "locality", "political"))
				.put(component(best.getString("district"), "administrative_area_level_2", "political"))
				.put(component(best.getString("state"), "administrative_area_level_1", "political"))
				.put(component(best.getString("country"), "country", "political"));
		return new JSONObject().put("results", new JSONArray().put(new JSONObject().put("address_components", components)))
				.put("status", "OK");
	}

	static JSONObject component(String name, String... types) throws JSONException {
		JSONArray t = new JSONArray();
		for (String type : types) t.put(type);
		return new JSONObject().put("short_name", name).put("long_name", name).put("types", t);
	}

	/** A path from origin to destination that turns once, in Google's encoded polyline format. */
	JSONObject directions(Map<String, String> q) throws JSONException {
		String[] from = q.get("origin").split(","), to = q.get("destination").split(",");
		// The path goes along the origin's latitude to the destination's longitude and then turns,
		// e.g. from 12.9352,77.6245 via 12.9352,77.6230 to 12.9340,77.6230.
		double[][] path = {
				{Double.parseDouble(from[0]), Double.parseDouble(from[1])},
				{Double.parseDouble(from[0]), Double.parseDouble(to[1])},
				{Double.parseDouble(to[0]), Double.parseDouble(to[1])}};
		StringBuilder points = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : path) {
			// Coordinates are scaled to integers at 1e-5 degrees. The first point is encoded from
			// 0 and each later point as its difference from the one before.
			long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
			encode(lat - lastLat, points);
			encode(lng - lastLng, points);
			lastLat = lat;
			lastLng = lng;
		}
		return new JSONObject().put("status", "OK").put("routes",
				new JSONArray().put(new JSONObject().put("overview_polyline", new JSONObject().put("points", points.toString()))));
	}

	static void encode(long value, StringBuilder out) {
		// Shifts left and inverts negatives so the sign lands in the lowest bit. Then 5-bit groups
		// go out lowest first, 0x20 marks that more follow, and 63 is added to each. So 1 encodes
		// as 'A' and -1 as '@'.
		long v = value < 0 ? ~(value << 1) : value << 1;
		while (v >= 0x20) {
			out.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		out.append((char) (v + 63));
	}

	JSONObject shop(String bid, String brid) throws JSONException {
		JSONArray shops = data.getJSONArray("shops");
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.getJSONObject(i);
			// The ids are compared as decimal text, so "07" does not match 7.
			if (String.valueOf(shop.getInt("bid")).equals(bid) && String.valueOf(shop.getInt("brid")).equals(brid)) return shop;
		}
		return null;
	}

	/** The product types of the data, all of them or those in the set. */
	JSONArray types(TreeSet<Integer> only) throws JSONException {
		JSONArray all = data.getJSONArray("producttypes"), r = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (only == null || only.contains(all.getJSONObject(i).getInt("typeId"))) r.put(all.getJSONObject(i));
		return r;
	}

	static String text(JSONObject shop) throws JSONException {
		// Name, suggestion, category names and product names are joined with spaces, so one query
		// word can match any of them.
		StringBuilder s = new StringBuilder(shop.getString("name") + " " + shop.getString("suggestion"));
		JSONArray products = shop.getJSONArray("products");
		for (int c = 0; c < products.length(); c++) {
			s.append(' ').append(products.getJSONObject(c).getString("category"));
			JSONArray items = products.getJSONObject(c).getJSONArray("products");
			for (int i = 0; i < items.length(); i++) s.append(' ').append(items.getJSONObject(i).getString("name"));
		}
		return s.toString();
	}

	static boolean holds(String text, String words) {
		// Each whitespace-separated word only has to be a substring, ignoring case, so "chick bir"
		// matches "Chicken Biryani".
		for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+"))
			if (!text.toLowerCase(Locale.ROOT).contains(word)) return false;
		return true;
	}

	static double km(double lat, double lng, JSONObject place) {
		double dLat = Math.toRadians(place.optDouble("latitude") - lat), dLng = Math.toRadians(place.optDouble("longitude") - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(place.optDouble("latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
		// Haversine distance with an Earth radius of 6371 km.
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs without '=' or with an empty name are skipped, and a repeated name keeps
				// its last value. Only values are decoded, so '+' becomes a space.
				if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	/** A plain 64 x 48 PNG in one colour taken from the image's name. */
	static byte[] png(String name) throws IOException {
		// Masking each channel to 0x7f and setting 0x40 keeps every channel between 64 and 127.
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		// Each of the 48 rows is one filter byte followed by 64 RGB pixels, 193 bytes in all. The
		// filter byte stays 0, meaning no filter.
		byte[] raw = new byte[48 * (1 + 64 * 3)];
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				for (int c = 0; c < 3; c++) raw[y * 193 + 1 + x * 3 + c] = (byte) (rgb >> (16 - 8 * c));
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		// A single deflate call is made, and the length it returns trims the buffer to the
		// compressed bytes.
		byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
		// Width 64 and height 48 as big-endian ints, bit depth 8, colour type 2 (RGB), then
		// default compression, filter and no interlace.
		chunk(out, "IHDR", new byte[]{0, 0, 0, 64, 0, 0, 0, 48, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/**
	 * The length is written big-endian, and the CRC covers the type and the data but not the
	 * length.
	 */
	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
	}
}
