// Stand-in for the analytics service's tracker (Google Analytics v3): it sends nothing off the
// device. Each hit is written to the log with the fields set on the tracker.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static EasyTracker sInstance;

	private final Map<String, String> mFields = new TreeMap<String, String>();

	/**
	 * The context is ignored here, whereas the library's tracker reads its settings from the app's
	 * resources.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void set(String key, String value) {
		mFields.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> fields = new TreeMap<String, String>(mFields);
		fields.putAll(hit);
		Log.i(TAG, "hit " + fields);
	}

	public void activityStart(Activity activity) {
		set("&cd", activity.getClass().getName());
		send(MapBuilder.createAppView().build());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getName());
	}
}
