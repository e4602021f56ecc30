/*
 * Fetches a URL over HttpURLConnection and parses the whole body as one JSON object, turning every
 * failure into null.
 */
package de.garsanix.hopechannel.json;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Downloads JSON from the web services.
 */
public class JsonHelper {

	/**
	 * GETs the URL and returns its body as a JSONObject, or null on any failure.
	 */
	public static JSONObject getJSONObject(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 gives null, and the finally block still disconnects.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				StringBuilder body = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					// readLine drops line ends, so one newline is put back per line; JSON reads it
					// as whitespace.
					body.append(line).append('\n');
				}
				reader.close();
				return new JSONObject(body.toString());
			}
			finally {
				connection.disconnect();
			}
		}
		catch (Exception e) {
			// Malformed URLs, I/O errors and unparsable bodies all end here, so callers cannot
			// tell them apart.
			return null;
		}
	}
}
