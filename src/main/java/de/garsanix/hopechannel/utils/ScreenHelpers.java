/*
 * Caches screen data on the first init call and serves it from static fields. Later init calls do
 * nothing, so the values come from the first context. init must run first: before it, the sizes
 * read 0, and getRefreshRate and getScreenDensityAsString dereference null fields.
 */
package de.garsanix.hopechannel.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Class with helper methods regarding the user's screen.
 * 
 */
public class ScreenHelpers {

	private static boolean isInitialized;
	private static DisplayMetrics displayMetrics;
	private static Display display;
	private static int screenWidth;
	private static int screenHeight;

	/**
	 * Initializes the class with frequently needed screen information.
	 * 
	 * @param context
	 *            The app context.
	 */
	public static void init(Context context) {
		if (!isInitialized) {
			// Get the display metrics
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			display = windowManager.getDefaultDisplay();
			Resources resources = context.getResources();
			displayMetrics = resources.getDisplayMetrics();
			// Calculate the orientation-dependent dimension
			screenWidth = displayMetrics.heightPixels > displayMetrics.widthPixels ?
					displayMetrics.widthPixels : displayMetrics.heightPixels;
			screenHeight = displayMetrics.widthPixels < displayMetrics.heightPixels ?
					displayMetrics.heightPixels : displayMetrics.widthPixels;
			// Initialization complete
			isInitialized = true;
		}
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static float getRefreshRate() {
		return display.getRefreshRate();
	}

	public static String getScreenDensityAsString() {
		String screenDensity = "";
		// Only low, medium and high density have names; any other value, such as xhdpi, returns
		// "other".
		switch (displayMetrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				screenDensity = "low dpi (ldpi)";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				screenDensity = "medium dpi (mdpi - default)";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				screenDensity = "hight dpi (hdpi)";
				break;
			default:
				screenDensity = "other";
		}

		return screenDensity;
	}

	public static String getScreenDimensionAsString() {
		// For example, this gives "720px x 1280px".
		return new StringBuilder(String.valueOf(screenWidth)).append("px x ").append(screenHeight).append("px").toString();
	}

}
