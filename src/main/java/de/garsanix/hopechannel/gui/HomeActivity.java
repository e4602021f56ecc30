package de.garsanix.hopechannel.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.ChannelsAdapter;
import de.garsanix.hopechannel.utils.ScheduleManager;
import de.garsanix.hopechannelfree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeActivity extends BaseActivity {
	private static final int HANDLER_MESSAGE_ERROR = 0;
	private static final int HANDLER_MESSAGE_SUCCESS = 1;	
	
    private ProgressDialog mProgressDialog;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
    
    /**
     * onStart runs on every return to the foreground, so the staleness check repeats each time,
     * unless a load is still running (its dialog still shows). When offline it stays silent.
     */
    @Override protected void onStart () {
    	super.onStart();
    	
    	// Is the schedule out of date, with no load running ?
		if(ScheduleManager.isScheduleOutOfDate(this) && (mProgressDialog == null || !mProgressDialog.isShowing())) {
			// Load the schedule from the web without an alert if the
			// connection is missing
			int days = AppSettings.getScheduleNumberOfDays(this);
			loadSchedule(days, false);
		}
    }
    
    @Override
    protected void onDestroy() {
    	// A load still running has its dialog closed here; its result is then ignored.
    	if (mProgressDialog != null) mProgressDialog.dismiss();
    	super.onDestroy();
    }
    
    // Override Back button to get out of the app
    @Override
	public void onBackPressed() {
    	// Sends the whole task to the background instead of finishing the home screen, so the back
    	// stack survives.
    	moveTaskToBack(true);
	}
    
	/* Creates the menu items */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
			// Refresh the schedule and update the UI
			case R.id.menu_refreshSchedule:
				int days = AppSettings.getScheduleNumberOfDays(this);
				loadSchedule(days, true);
				break;
	
			// Show Settings
			case R.id.menu_editSettings:
				startActivity(new Intent(this, PreferencesActivity.class));
				break;
			
			case R.id.menu_aboutApp:
				startActivity(new Intent(this, AboutActivity.class));
				break;
				
			default:
				break;
		}
		return result;
	}
	
	// Handle button presses on the HomeActivity UI
	public void buttonClicked(View v) {
		switch(v.getId()) {
		// Tap on "Live TV" -> Display live streams
		case R.id.btn_liveTv:
			startActivity(new Intent(this, LiveStreamChannelsActivity.class));
			break;
		
		// Tap on "Media Library" -> Display Video on Demand list
		case R.id.btn_mediaLibrary:
			startActivity(new Intent(this, VodLibrariesActivity.class));
			break;
		
		// Tap on "TV Schedule" -> Display broadcast list
		case R.id.btn_tvSchedule:
			startActivity(new Intent(this, BroadcastChannelsActivity.class));
			break;
		}
	}
	
	/**
	 * Creates an intent to start the HomeActivity on top of the task,
	 * clearing the activities above it.
	 * @param context	The context the activity was started from.
	 */
	public static Intent createIntent(Context context) {
	    Intent i = new Intent(context, HomeActivity.class);
	    // If a HomeActivity already exists in the task, CLEAR_TOP finishes every activity above
	    // it.
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    return i;
	}

	/**
	 * Loads a new schedule from the web and updates the internal settings.
	 * @param numberOfDays	number of days to load
	 */
	private void loadSchedule(final int numberOfDays,
			final boolean displayAlertIfConnectionMissing) {
		
		// Is the network available ?
		if(ConnectivityHelpers.isNetworkAvailable(this)) {
			// Display a notification
			mProgressDialog = ProgressDialog.show(
					this,
					getResources().getText(R.string.txt_pleaseWait),
					getResources().getText(R.string.txt_downloadingSchedule),
					true);
			
			// Center text in dialog
			mProgressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
			
			// The dialog shown above is indeterminate and can't be cancelled. Only
			// scheduleUpToDateHandler dismisses it, and it does so on both outcomes.
			Thread thread = new Thread() {
				@Override
				public void run() {
					// On a refresh this holds the channels available so far, selected or not. On
					// the first load it is empty.
					List<Long> previousChannelIds;
					
					// Load the available channels in case this is a schedule
					// refresh (aka non-initial schedule load)
					if(!AppSettings.getLoadingScheduleFirstTime(HomeActivity.this)) {
						previousChannelIds = AppSettings.getAvailableChannels(HomeActivity.this);
					}
					else {						
						previousChannelIds = new ArrayList<Long>();
					}

					// Start today
					Calendar startDate = DateHelpers.getDateTimeNow();
					
					// Get the data from the web insert into the db
					boolean success = ScheduleManager.loadSchedule(
							HomeActivity.this,
							startDate,
							numberOfDays,
							previousChannelIds,
							true);
					
					// The start date and channel data are written only after a successful load. A
					// failed load leaves the earlier settings in place.
					if(success) {
						// Update the start date
						AppSettings.setScheduleStartDate(HomeActivity.this, startDate);
						
						// Obtain channel ids
						ChannelsAdapter channelsAdapter = new ChannelsAdapter(HomeActivity.this);
						List<Long> channelIds = channelsAdapter.getChannelIds();
						
						// Close db connection
						channelsAdapter.closeDatabase();
						
						// Was this the first time loading the schedule ?
						if(AppSettings.getLoadingScheduleFirstTime(HomeActivity.this)) {
							// Yes: Select all channels
							AppSettings.setAvailableChannels(HomeActivity.this, channelIds);
							// The first load selects every channel. Later loads select only the
							// ids returned by compareChannelIds, and only when that list is
							// non-empty.
							AppSettings.setSelectedChannels(HomeActivity.this, channelIds, true);

							// Also inform the setting that the first time is over
							AppSettings.setLoadingScheduleFirstTime(HomeActivity.this, false);
						}
						else {
							// Are new channels available ?
							List<Long> newChannelsIds = ScheduleManager.compareChannelIds(previousChannelIds, channelIds);
							if(newChannelsIds.size() > 0) {
								// Add them to the available channels
								AppSettings.setAvailableChannels(HomeActivity.this, newChannelsIds);
								
								// Select them
								AppSettings.setSelectedChannels(HomeActivity.this, newChannelsIds, false);
							}
						}
				    	
				    	// Get the end date for the schedule:
				    	// start date + number of days - 1
				    	Calendar endDate = (Calendar) startDate.clone();
				    	// For example, 7 days starting on day D end on day D+6, at the same time
				    	// of day as the start. The end date is written for every channel in the
				    	// database, selected or not.
				    	endDate.add(Calendar.DAY_OF_YEAR, numberOfDays-1);
				    			
				    	// Store this range for every channel
				    	for (Long channelId: channelIds) {
				    		// Update schedule end date
					      AppSettings.setScheduleEndDate(
					    		  HomeActivity.this,
					    		  channelId,
					    		  endDate);
				    	}
				    	
				    	// Signal success to the main thread
				    	scheduleUpToDateHandler.sendEmptyMessage(HANDLER_MESSAGE_SUCCESS);
					}
					else {
						// Signal error to the main thread
						scheduleUpToDateHandler.sendEmptyMessage(HANDLER_MESSAGE_ERROR);
					}
				}
			};
			thread.start();
		}
		else {
			// Only display the an alert dialog if we are running
			// with an explicit user action
			if(displayAlertIfConnectionMissing) {
				// Inform user about the network connection restrictions
				new AlertDialog.Builder(this)
					.setTitle(R.string.txt_errNoConnectionTitle)
					.setMessage(R.string.txt_errNoConnectionMessage)
					.setPositiveButton(R.string.btn_ok, null)
					.create()
					.show();
			}
		}
	}
	
	/**
	 * Runs on the main thread. The dialog is dismissed first, then an alert is shown only on
	 * error; success needs no further UI.
	 */
	final Handler scheduleUpToDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) return;
			// Dismiss loading image view
			mProgressDialog.dismiss();

			// Error ?
			if(msg.what == HANDLER_MESSAGE_ERROR) {
				// Display an error message
				new AlertDialog.Builder(HomeActivity.this)
					.setTitle(R.string.txt_errUpdatingScheduleTitle)
					.setMessage(R.string.txt_errUpdatingScheduleMessage)
					.setPositiveButton(R.string.btn_ok, null)
					.create()
					.show();
			}
		}};
}
