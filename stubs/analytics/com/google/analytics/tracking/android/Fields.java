// Stand-in for the analytics service's field names (Google Analytics v3).
package com.google.analytics.tracking.android;

public class Fields {

	public static String customDimension(int index) {
		return "&cd" + index;
	}
}
