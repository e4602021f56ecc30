/*
 * Reports screen width, height, density, refresh rate and orientation. Every method except
 * getScreenOrientation runs init first. init reads the default display and its metrics once and
 * keeps them in static fields, so later calls reuse those first values even after the screen
 * changes.
 */
package de.garsanix.common.helpers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayHelpers {
	private static Display display;
	private static DisplayMetrics displayMetrics;
	
	private static int screenWidth;
	private static int screenHeight;

	private static boolean isInitialized = false;
	
	public static int getScreenWidth(Context context) {
		init(context);
		return screenWidth;
	}
	
	public static int getScreenHeight(Context context) {
		init(context);
		return screenHeight;
	}
	
	public static float getRefreshRate(Context context) {
		init(context);
		return display.getRefreshRate();
	}
	
	public static String getScreenDensityAsString(Context context) {
		init(context);
		String screenDensity;
		
		// Any density other than low, medium or high falls to "other".
		switch (displayMetrics.densityDpi) {
	    case DisplayMetrics.DENSITY_LOW:
	            screenDensity = "low dpi (ldpi)";
	    break;

	    case DisplayMetrics.DENSITY_MEDIUM:
	            screenDensity = "medium dpi (mdpi)";
	    break;

	    case DisplayMetrics.DENSITY_HIGH:
	            screenDensity = "high dpi (hdpi)";
	    break;

	    default:
	        screenDensity = "other";
		}
		
		return screenDensity;
	}
	
	public static String getScreenDimensionAsString(Context context) {
		init(context);
		return new StringBuilder().append(screenWidth).append("x").append(screenHeight).append("px").toString();
	}
	
	public int getDip(Context context, int pixel) {
		init(context);
		// Adding 0.5 before the cast rounds positive results to the nearest whole number: 10
		// pixels at density 1.5 gives 15.5, cast to 15.
		return (int)(pixel * displayMetrics.density + 0.5f);
	}
	
	public int getScreenOrientation(Context context) {
		// Reads the display fresh on each call instead of using the cached one, so the result
		// follows rotation.
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	 
	    return display.getOrientation();
	}
	
	private static void init(Context context) {
		if (!isInitialized) {
			display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			displayMetrics = context.getResources().getDisplayMetrics();
			
			// Width is always the shorter side and height the longer, whatever the orientation:
			// metrics of 1920 wide by 1080 high give width 1080 and height 1920.
			screenWidth = displayMetrics.heightPixels > displayMetrics.widthPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
			screenHeight = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels;
			
			isInitialized = true;
		}
	}

}
