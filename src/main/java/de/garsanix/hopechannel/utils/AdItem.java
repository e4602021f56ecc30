package de.garsanix.hopechannel.utils;

/**
 * Ad item class.
 * 
 */
public class AdItem {

	/**
	 * Holds the two strings exactly as given; neither is checked for null or form.
	 */
	private String mImage;
	private String mUrl;

	/**
	 * @param image
	 *            The image URL.
	 * @param url
	 *            The advertising URL.
	 */
	public AdItem(String image, String url) {
		mImage = image;
		mUrl = url;
	}

	public String getImage() {
		return mImage;
	}

	public String getUrl() {
		return mUrl;
	}

}
