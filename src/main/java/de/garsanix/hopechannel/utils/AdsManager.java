package de.garsanix.hopechannel.utils;

import de.garsanix.hopechannel.json.JsonHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to download advertising data from the server.
 * 
 */
public class AdsManager {

	private static final String URL_JSON_ADS =
			"http://database.tvstation.example/index.php?id=72&type=555&tx_amsmobileads_pi1[device]=%s&tx_amsmobileads_pi1[language]=%s";

	/**
	 * Loads advertising data in form of an AdItem class.
	 * 
	 * @return An AdItem with the image and advertising URL.
	 */
	public static AdItem loadAd() {
		final String PARAM_DEVICE = "android";
		// ISO language code of the device locale, for example "de".
		final String PARAM_LANGUAGE = Locale.getDefault().getLanguage();

		String url = String.format(URL_JSON_ADS, PARAM_DEVICE, PARAM_LANGUAGE);
		JSONObject jsonData = JsonHelper.getJSONObject(url);
		// Returns null when the download yields nothing or when "img" or "url" is missing.
		if (jsonData != null)
			try {
				String ad_image = jsonData.getString("img");
				String ad_url = jsonData.getString("url");
				return new AdItem(ad_image, ad_url);
			}
			catch (JSONException e) {
			}

		return null;
	}

}
