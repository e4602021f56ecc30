// Stand-in for the web services that the app names (the schedule and ads service, the media
// library service and the image hosts), which can't be had here. It serves the answers from the
// JSON files of its data folder and each request's parameters. The app reaches it through the
// JVM's proxy setting: http.proxyHost=127.0.0.1, http.proxyPort=<its port>.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every request through one HTTP context: paths ending in /index.php have their query
 * flattened by parseQuery, and answer picks a JSON builder by the id parameter, while any other
 * path is served as the same-named file from the data folder's images subfolder. The builders read
 * their JSON file again on each request, so edits to the data show without a restart and no parsed
 * state is kept between requests. Any failure or unmatched request becomes an empty 404.
 */
public class WebService {

	private final File mDataDir;
	private final HttpServer mServer;

	/** Starts the service on 127.0.0.1; port 0 takes a free one. */
	public WebService(File dataDir, int port) throws IOException {
		mDataDir = dataDir;
		// Backlog 0 lets the server use its default; binding to the loopback address keeps the
		// service off other network interfaces.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public int getPort() {
		// With port 0 this reports the port the system actually chose, which main prints.
		return mServer.getAddress().getPort();
	}

	public void stop() {
		// A delay of zero closes open exchanges at once instead of waiting for them to finish.
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		String type = "application/json";
		try {
			String path = exchange.getRequestURI().getPath();
			// Only the end of the path is matched, so any folder before index.php reaches the same
			// dispatcher.
			if (path.endsWith("/index.php")) {
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				JSONObject answer = answer(query);
				if (answer != null) {
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			} else {
				// getName keeps only the last path segment, so /a/b/logo.png and /logo.png both
				// read images/logo.png.
				File image = new File(new File(mDataDir, "images"), new File(path).getName());
				if (image.isFile()) {
					body = Files.readAllBytes(image.toPath());
					// Any name not ending in .png is labelled JPEG, whatever its real format.
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				}
			}
		} catch (Exception e) {
			// Parse errors, missing files and missing parameters all end here and become the 404
			// below rather than a server error.
			body = null;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpServer that no body follows, matching the 404 case where
		// nothing is written.
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** Takes "tx_plugin[name]=value" as name=value. */
	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		// A null query (no "?") gives an empty map; a pair without "=" maps its name to "".
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			int bracket = key.indexOf('[');
			// Only the name inside the brackets is kept, by dropping the last character, so
			// "tx_plugin[id]=64" becomes id to 64; a later pair with the same inner name
			// overwrites the earlier one.
			query.put(bracket < 0 ? key : key.substring(bracket + 1, key.length() - 1), value);
		}
		return query;
	}

	private JSONObject answer(Map<String, String> query) throws IOException, JSONException {
		// A missing id or one not listed here gives null, which handle sends as a 404.
		switch (query.getOrDefault("id", "")) {
		case "64":
			return schedule(query);
		case "72":
			return ad(query.get("language"));
		case "69":
			return mediaLibrary(query);
		default:
			return null;
		}
	}

	private JSONObject read(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Every channel of the data is answered. Each requested channel's daily slots ("HH:mm", length
	 * in minutes, mediastory uid) become broadcasts on each requested day, in the client's time
	 * zone (seconds east of UTC); the others have none.
	 */
	private JSONObject schedule(Map<String, String> query) throws IOException, JSONException {
		JSONObject data = read("schedule.json");
		LocalDate start = LocalDate.parse(query.get("start"));
		int days = Integer.parseInt(query.get("days"));
		long timezone = Long.parseLong(query.get("timezone"));
		// Wrapping the list in commas makes contains match whole uids: in ",3,12," uid 1 is not
		// found. An absent or empty channels parameter gives ",," and means every channel gets its
		// slots.
		String wanted = "," + query.getOrDefault("channels", "") + ",";

		JSONArray channels = new JSONArray();
		JSONArray all = data.getJSONArray("channels");
		for (int i = 0; i < all.length(); i++) {
			JSONObject channel = all.getJSONObject(i);
			long channelUid = channel.getLong("uid");
			// Slots are removed before the channel object is returned, so clients see only
			// broadcasts.
			JSONArray slots = (JSONArray) channel.remove("slots");
			if (!wanted.equals(",,") && !wanted.contains("," + channelUid + ",")) slots = null;
			JSONArray broadcasts = new JSONArray();
			for (int d = 0; d < days; d++) {
				long epochDay = start.plusDays(d).toEpochDay();
				for (int k = 0; slots != null && k < slots.length(); k++) {
					JSONObject slot = slots.getJSONObject(k);
					String[] time = slot.getString("time").split(":");
					// Local midnight of the day turned into UTC seconds, plus the slot time:
					// timezone 3600, slot 20:30, epoch day 19000 give 1641600000 - 3600 + 73800 =
					// 1641670200.
					long begin = epochDay * 86400 - timezone
							+ Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60;
					// The uid packs channel, day and slot index: channel 7, epoch day 19000, slot
					// 2 give (700000 + 19000) * 100 + 2 = 71900002; it stays distinct only while
					// the epoch day is below 100000 and a channel has at most 100 slots.
					broadcasts.put(new JSONObject()
							.put("uid", (channelUid * 100000 + epochDay) * 100 + k)
							.put("start", begin)
							.put("end", begin + slot.getLong("length") * 60)
							.put("mediastory_uid", slot.getLong("mediastory")));
				}
			}
			channels.put(channel.put("broadcasts", broadcasts));
		}
		// Only the channel array is replaced, so other top-level fields of schedule.json pass
		// through unchanged.
		return data.put("channels", channels);
	}

	private JSONObject ad(String language) throws IOException, JSONException {
		JSONArray ads = read("ads.json").getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			// A request without a language never matches, since equals(null) is false, and falls
			// to the first ad.
			if (ads.getJSONObject(i).optString("language").equals(language)) {
				return ads.getJSONObject(i);
			}
		}
		// An empty ad list gives null and so a 404.
		return ads.length() > 0 ? ads.getJSONObject(0) : null;
	}

	private JSONObject mediaLibrary(Map<String, String> query) throws IOException, JSONException {
		JSONObject data = read("medialibrary.json");
		JSONObject global = new JSONObject().put("img_path", data.getString("img_path"));
		JSONArray libraries = data.getJSONArray("libraries");
		String type = query.get("type");
		if ("libraries".equals(type)) {
			for (int i = 0; i < libraries.length(); i++) {
				// The library listing sends only the top level, without shows or img_path.
				libraries.getJSONObject(i).remove("shows");
			}
			return new JSONObject().put("libraries", libraries);
		}
		// For every other type the library is looked up first; a missing or unknown library uid
		// makes find throw, which handle turns into a 404.
		JSONArray shows = find(libraries, query.get("library")).getJSONArray("shows");
		if ("shows".equals(type)) {
			for (int i = 0; i < shows.length(); i++) {
				shows.getJSONObject(i).remove("mediastories");
			}
			return new JSONObject().put("global", global).put("shows", shows);
		}
		if ("mediastories".equals(type)) {
			return new JSONObject().put("global", global)
					.put("mediastories", find(shows, query.get("show")).getJSONArray("mediastories"));
		}
		return null;
	}

	private static JSONObject find(JSONArray items, String uid) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			// The first item whose uid matches wins; a null uid never matches, so the lookup ends
			// in the exception below.
			if (items.getJSONObject(i).getString("uid").equals(uid)) {
				return items.getJSONObject(i);
			}
		}
		throw new JSONException("no item " + uid);
	}

	/** Usage: WebService PORT DATA_FOLDER */
	public static void main(String[] args) throws IOException {
		WebService service = new WebService(new File(args[1]), Integer.parseInt(args[0]));
		System.out.println("web service stand-in on 127.0.0.1:" + service.getPort());
	}
}
