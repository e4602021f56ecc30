/*
 * Forwards lifecycle and tracking calls from a ListActivity to one ActivityHelper, which is
 * created in onCreate with the subclass's screen name.
 */
package de.garsanix.hopechannel.gui;

import android.app.ListActivity;
import android.os.Bundle;

import de.garsanix.hopechannel.interfaces.IGoogleAnalytics;
import de.garsanix.hopechannel.utils.ActivityHelper;

/**
 * BaseActivity's twin for the list screens.
 */
public class BaseListActivity extends ListActivity implements IGoogleAnalytics {

	private ActivityHelper mActivityHelper;

	protected String mScreenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper takes mScreenName at this point, so subclasses must assign it before calling
		// super.onCreate. Until this line runs, the helper is null and the tracking methods would
		// fail.
		mActivityHelper = new ActivityHelper(this, mScreenName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after the framework's onStart, and onStop likewise forwards only after
		// super.onStop.
		mActivityHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mActivityHelper.onStop();
	}

	@Override
	public void startTrackingSession() {
		mActivityHelper.startTrackingSession();
	}

	@Override
	public void setTrackingDimension(String screenName, int n, String value) {
		mActivityHelper.setTrackingDimension(screenName, n, value);
	}

	@Override
	public void trackEvent(String category, String action, String label, Long value) {
		mActivityHelper.trackEvent(category, action, label, value);
	}

	@Override
	public void trackError(Throwable error) {
		mActivityHelper.trackError(error);
	}
}
