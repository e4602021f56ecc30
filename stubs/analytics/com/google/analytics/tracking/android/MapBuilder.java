// Stand-in for the analytics service's hit builder (Google Analytics v3).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> mHit = new HashMap<String, String>();

	/**
	 * Private here, though the library's MapBuilder exposes set as a public method.
	 */
	private MapBuilder set(String key, String value) {
		if (value != null) {
			mHit.put(key, value);
		}
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value == null ? null : value.toString());
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder().set("&t", "exception").set("&exd", description)
				.set("&exf", fatal == null ? null : fatal.toString());
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mHit);
	}
}
