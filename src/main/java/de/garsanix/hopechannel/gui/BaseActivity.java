/*
 * Base activity that hands every analytics call on to one ActivityHelper per activity. The helper
 * is built in onCreate with the subclass's screen name, and it then follows onStart and onStop.
 * The tracking methods of IGoogleAnalytics only forward their arguments, so subclasses can call
 * them directly.
 */
package de.garsanix.hopechannel.gui;

import android.app.Activity;
import android.os.Bundle;

import de.garsanix.hopechannel.interfaces.IGoogleAnalytics;
import de.garsanix.hopechannel.utils.ActivityHelper;

public class BaseActivity extends Activity implements IGoogleAnalytics {
	
	private ActivityHelper mActivityHelper;
	
	/**
	 * Read only once, when the helper is built in onCreate. A subclass must set it before calling
	 * super.onCreate, because a later change never reaches the helper.
	 */
	protected String mScreenName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onStart, onStop and every tracking call use this helper. Android runs onCreate before
		// them, so it exists by then.
		mActivityHelper = new ActivityHelper(this, mScreenName);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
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
    public void setTrackingDimension(
    		String screenName, int n, String value) {
    	mActivityHelper.setTrackingDimension(screenName, n, value);
    }
    
	@Override
	public void trackEvent(
			String category,
			String action,
			String label,
			Long value) {
		
		mActivityHelper.trackEvent(category, action, label, value);
	}
	
	@Override
	public void trackError(Throwable error) {
		mActivityHelper.trackError(error);
	}
}
