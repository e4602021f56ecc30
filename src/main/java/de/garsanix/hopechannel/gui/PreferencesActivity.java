package de.garsanix.hopechannel.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Gravity;
import android.widget.Toast;

import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.ChannelsAdapter;
import de.garsanix.hopechannel.interfaces.IGoogleAnalytics;
import de.garsanix.hopechannel.utils.ActivityHelper;
import de.garsanix.hopechannel.utils.FileCacheManager;
import de.garsanix.hopechannelfree.R;

public class PreferencesActivity extends PreferenceActivity implements IGoogleAnalytics {

	private Context mContext;
	private ChannelsAdapter mChannelsAdapter;
	private ProgressDialog mProgressDialog;
	private ActivityHelper mActivityHelper;

	// Create the Handler object (on the main thread by default)
	final Handler cacheCleanedHandler = new Handler() {
	    // Define how to handle any incoming messages here
	    public void handleMessage(Message msg) {
	    	// The error messages only show a toast, while the success messages dismiss the progress
	    	// dialog. An error message alone leaves the dialog open.
	    	switch (msg.what) {
	    		case FileCacheManager.HANDLER_MESSAGE_SCHEDULE_CACHE_ERROR:
	    			Toast.makeText(mContext, getResources().getString(R.string.err_deletingScheduleImages), Toast.LENGTH_SHORT).show();
	    			break;
	    		
	    		case FileCacheManager.HANDLER_MESSAGE_SCHEDULE_CACHE_SUCCESS:
	    			mProgressDialog.dismiss();
	    			break;

	    		case FileCacheManager.HANDLER_MESSAGE_MEDIA_LIBRARY_CACHE_ERROR:
	    			Toast.makeText(mContext, getResources().getString(R.string.err_deletingMediaLibraryImages), Toast.LENGTH_SHORT).show();
	    			break;

	    		case FileCacheManager.HANDLER_MESSAGE_MEDIA_LIBRARY_CACHE_SUCCESS:
	    			mProgressDialog.dismiss();
	    			break;
	    	}
	    }
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This must be set before addPreferencesFromResource, so the preferences, including the
		// channel checkboxes added below, are stored in this named file.
		getPreferenceManager().setSharedPreferencesName("hopechannel_preferences");
		addPreferencesFromResource(R.xml.preferences);

        // Get an analytics helper to track users and events
        mActivityHelper = new ActivityHelper(this);

		// This is kept in a field because inside the anonymous listeners below, this refers to the
		// listener, not the activity.
		mContext = this;
		
		// Connect to the channels database via the helper class
		mChannelsAdapter = new ChannelsAdapter(this);
		
		// Get all the channels that are available
		Cursor cursor = mChannelsAdapter.getAllChannels();
		startManagingCursor(cursor);
		
		// Create a checkbox for each channel
		final PreferenceCategory categoryChannels = (PreferenceCategory) findPreference("pref_categoryChannels");
		// One checkbox is added per row returned by getAllChannels, titled with that row's title
		// column.
		while (cursor.moveToNext()) {
    		CheckBoxPreference checkBoxPreference = new CheckBoxPreference(this);
    		int channelId = cursor.getInt(cursor.getColumnIndex("_id"));
    		// There is one key per channel id, e.g. id 7 gives "pref_displayChannel7". Code that
    		// reads a channel's visibility must build the same key.
    		checkBoxPreference.setKey("pref_displayChannel" + channelId);
    		checkBoxPreference.setTitle(cursor.getString(cursor.getColumnIndex("title")));
    		categoryChannels.addPreference(checkBoxPreference);
		}

		Preference deleteScheduleCache = findPreference("pref_deleteScheduleCache");
		deleteScheduleCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				new AlertDialog.Builder(mContext)
				.setTitle(R.string.alert_deleteImagesTitle)
				.setMessage(R.string.alert_deleteScheduleImagesMessage)
				.setNegativeButton(R.string.btn_cancel, null)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
			    		// The dialog stays open until the handler receives a success message.
			    		mProgressDialog = ProgressDialog.show(
			    				mContext,
			    				getResources().getText(R.string.txt_pleaseWait),
			    				getResources().getText(R.string.txt_deletingCache),
			    				true);

						// Center the content
						mProgressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

			    		// Reset the values that trigger the initial schedule loading
			    		AppSettings.resetScheduleStartDate(mContext);
			    		AppSettings.resetScheduleEndDates(mContext);

			    		// Delete the cached images
			    		FileCacheManager.deleteScheduleImages(mContext, cacheCleanedHandler);
					}
				})
				.create()
				.show();
				
				// Returning true marks the click as handled.
				return true;
			}
		});
		
		Preference deleteVodCache = findPreference("pref_deleteMediaLibraryCache");
		deleteVodCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {

				new AlertDialog.Builder(mContext)
				.setTitle(R.string.alert_deleteImagesTitle)
				.setMessage(R.string.alert_deleteMediaLibraryImagesMessage)
				.setNegativeButton(R.string.btn_cancel, null)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
			    		// As above, only a success message dismisses this dialog.
			    		mProgressDialog = ProgressDialog.show(
			    				mContext,
			    				getResources().getText(R.string.txt_pleaseWait),
			    				getResources().getText(R.string.txt_deletingCache),
			    				true);

						// Center the content
						mProgressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

			    		// Reset the values that trigger the loading of the media libraries, shows and stories
			    		AppSettings.resetVodLibrariesLoadingDate(mContext);
			    		AppSettings.resetVodShowsLoadingDates(mContext);
			    		AppSettings.resetVodMediaStoriesLoadingDates(mContext);

			    		// Delete the cached images
			    		FileCacheManager.deleteMediaLibraryImages(mContext, cacheCleanedHandler);
					}
				})
				.create()
				.show();
				
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Lifecycle calls are forwarded to the analytics helper after the framework call.
	    mActivityHelper.onStart();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    mActivityHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Close the database to avoid a resource leak
		mChannelsAdapter.closeDatabase();
	}

    // BEGIN IGoogleAnalytics

    public void startTrackingSession() {
        // All analytics calls delegate to mActivityHelper, which is created in onCreate, so none
        // of them may run before it.
        mActivityHelper.startTrackingSession();
    }

	public void setTrackingDimension(String screenName,
									 int trackingDimension,
									 String trackingValue) {
		mActivityHelper.setTrackingDimension(screenName, trackingDimension, trackingValue);
	}

    public void trackEvent(String category, String action, String label, Long value) {
        mActivityHelper.trackEvent(category, action, label, value);
    }

	public void trackError(Throwable ex) {
		mActivityHelper.trackError(ex);
	}

    // END IGoogleAnalytics
}
