/*
 * Sends analytics hits through the shared EasyTracker, but only when the analytics setting was on
 * at construction. The activity's onStart and onStop forward to trackActivityStart and
 * trackActivityStop. setTrackingDimension only stores a screen name and dimension. These stored
 * values are sent as one app view on the next trackActivityStart, so it must be called before that
 * start to count.
 */
package de.garsanix.hopechannel.utils;

import android.app.Activity;
import android.util.SparseArray;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;

import de.garsanix.hopechannel.config.AppSettings;

/**
 * Google Analytics class for an app's main activity.
 * 
 */
public class ActivityHelper {

	private Activity mActivity;
	/**
	 * Maps dimension index to value, and a repeated index replaces the earlier value. Entries are
	 * never removed, so they go with every later start.
	 */
	private SparseArray<String> mTrackingDimensions;
	private String mScreenName;
	private boolean mEnableAnalytics;

	public ActivityHelper(Activity activity) {
		this(activity, null);
	}

	public ActivityHelper(Activity activity, String screenName) {
		mActivity = activity;
		mScreenName = screenName;
		// Read once, so a changed setting only applies to a newly built helper.
		mEnableAnalytics = AppSettings.getEnableAnalytics(activity);
		mTrackingDimensions = new SparseArray<String>();
	}

	public void onStart() {
		trackActivityStart();
	}

	public void onStop() {
		trackActivityStop();
	}

	/**
	 * With nothing stored, activityStart sends EasyTracker's automatic screen view. With only a
	 * screen name, it sends an app view under that name. With dimensions, it sends the name
	 * together with every dimension.
	 */
	public void trackActivityStart() {
		if (mEnableAnalytics) {
			// Tracking dimensions set?
			if (mTrackingDimensions.size() == 0) {
				// Screen name set?
				if (mScreenName == null)
					EasyTracker.getInstance(mActivity).activityStart(mActivity);
				else {
					EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
					// "&cd" is the screen-name field. Setting it on the shared tracker also tags
					// later hits.
					easyTracker.set("&cd", mScreenName);
					easyTracker.send(MapBuilder.createAppView().build());
				}
			}
			else {
				EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
				easyTracker.set("&cd", mScreenName);
				// SparseArray is walked by position: keyAt gives the dimension index, which then
				// fetches its value.
				for (int i = 0; i < mTrackingDimensions.size(); i++) {
					int trackingDimension = mTrackingDimensions.keyAt(i);
					easyTracker.set(Fields.customDimension(trackingDimension), mTrackingDimensions.get(trackingDimension));
				}
				easyTracker.send(MapBuilder.createAppView().build());
			}
		}
	}

	public void trackActivityStop() {
		if (mEnableAnalytics)
			EasyTracker.getInstance(mActivity).activityStop(mActivity);
	}

	public void setTrackingDimension(String screenName, int trackingDimension, String trackingValue) {
		if (mEnableAnalytics) {
			mScreenName = screenName;
			mTrackingDimensions.put(trackingDimension, trackingValue);
		}
	}

	public void trackEvent(String category, String action, String label, Long value) {
		if (mEnableAnalytics)
			EasyTracker.getInstance(mActivity).send(MapBuilder.createEvent(category, action, label, value).build());
	}

	public void trackError(Throwable ex) {
		if (mEnableAnalytics) {
			// Builds the description from the current thread's name and the throwable. The false
			// flag in the next call marks the hit as non-fatal.
			StandardExceptionParser exceptionParser = new StandardExceptionParser(mActivity, null);
			String exceptionDescription = exceptionParser.getDescription(Thread.currentThread().getName(), ex);
			EasyTracker.getInstance(mActivity).send(MapBuilder.createException(exceptionDescription, false).build());
		}
	}

	public void startTrackingSession() {
		EasyTracker easyTracker = EasyTracker.getInstance(mActivity);
		// "&sc" is the session-control field. Once set on the shared tracker, hits sent afterwards
		// carry "start".
		easyTracker.set("&sc", "start");
	}

}
