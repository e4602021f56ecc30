package de.garsanix.hopechannel.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.hopechannel.adapter.BroadcastListCursorAdapter;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.BroadcastsAdapter;
import de.garsanix.hopechannel.utils.ScheduleManager;
import de.garsanix.hopechannelfree.R;

import java.util.Calendar;

public class BroadcastListActivity extends BaseListActivity {
	
	private static final int HANDLER_MESSAGE_ERROR = 0;
	private static final int HANDLER_MESSAGE_SUCCESS = 1;
		
    private String mChannelName;
    private long mChannelId;
    
    private Button mButtonBroadcastPrevious;
    private TextView mTextViewBroadcastsHeaderDate;
	private BroadcastListCursorAdapter mCursorAdapter;
	private ProgressDialog mDialog;
	private BroadcastsAdapter mBroadcastsAdapter;
	
	private Calendar mScheduleDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast_list);

		// Get passed parameters as extras
		Bundle extras = getIntent().getExtras();
		// Without extras the views, adapter and date are never set up.
		if (extras != null) {
			// -1 when the caller passed no channel id.
			mChannelId = extras.getLong("channel_id", -1);
			mChannelName = extras.getString("channel_name");
			
			mScheduleDate = DateHelpers.getDateTimeNow();
			
			// Initialize the Broadcasts adapter
			mBroadcastsAdapter = new BroadcastsAdapter(this);
			
			// Get references to the views
			mButtonBroadcastPrevious = (Button) findViewById(R.id.btn_broadcasts_prev);
			mTextViewBroadcastsHeaderDate = (TextView) findViewById(R.id.txt_broadcastHeaderDate);
			TextView textviewBroadcastsHeaderTitle = (TextView) findViewById(R.id.txt_broadcastsHeaderTitle);
			textviewBroadcastsHeaderTitle.setText(mChannelName);
	
			// Update the schedule
			updateSchedule(0);
			
			setTrackingDimension("TV Schedule: Broadcast List",
					1,
					mChannelName);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A download still running has its dialog closed here; its result is then ignored.
		if (mDialog != null) mDialog.dismiss();
		mBroadcastsAdapter.closeDatabase();
	}
	
	/**
	 * Shifts the shown date by numberOfDays. Stored broadcasts are used only before the channel's
	 * schedule end date. Otherwise the day is downloaded, and when offline or when the download
	 * fails the shift is undone so the last shown date stays current.
	 */
	private void updateSchedule(int numberOfDays) {
		// Increase Date by Param
		if(numberOfDays != 0)
			mScheduleDate.add(Calendar.DAY_OF_YEAR, numberOfDays);
		
		// Should we display the previous button ?
		boolean enablePreviousButton = !DateHelpers.isToday(mScheduleDate);
		
		// Hidden on today, so the user can't page back before today.
		mButtonBroadcastPrevious.setVisibility((enablePreviousButton ? View.VISIBLE : View.GONE));
		
		// Is a broadcast list available ?
		Calendar scheduleEndDate = AppSettings.getScheduleEndDate(this, mChannelId);
		
		// before() is strict: a date equal to the stored end date counts as not cached and
		// triggers a download.
		boolean hasBroadcasts = (scheduleEndDate != null && mScheduleDate.before(scheduleEndDate));
		
		if(hasBroadcasts) {
			// Update the list view
			updateListView();
		}
		else {
			// If the network is available load the schedule
			if(ConnectivityHelpers.isNetworkAvailable(this)) {
				// Load broadcast list
				loadScheduleFromWeb(numberOfDays);
			}
			else {
				// Undo date change
				mScheduleDate.add(Calendar.DAY_OF_YEAR, -numberOfDays);
				mButtonBroadcastPrevious.setVisibility(DateHelpers.isToday(mScheduleDate) ? View.GONE : View.VISIBLE);
				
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
	
	private void updateListView() {
		// Get the broadcasts
		Cursor c = mBroadcastsAdapter.getBroadcasts(mChannelId, mScheduleDate);
		startManagingCursor(c);

		// Initialize the Adapter
		mCursorAdapter = new BroadcastListCursorAdapter(
				this, // Activity
				R.layout.list_item_broadcasts, // Layout
				c); // Cursor
		
		setListAdapter(mCursorAdapter);
		
		// Get the position of the current on air broadcast
		mCursorAdapter.onAirPosition = -1;
		
		// Only today's list marks an on-air row. On other days onAirPosition stays -1.
		if(DateHelpers.isToday(mScheduleDate)) {
			int onAirPosition = getOnAirItemPosition(c);
			// Selecting the row before the on-air one keeps the previous broadcast visible.
			// Positions 0 and 1 need no scrolling.
			mCursorAdapter.onAirPosition = onAirPosition;
			
			// Scroll to the on air item
			if(onAirPosition > 1)
				getListView().setSelection(onAirPosition-1);
		}
		mTextViewBroadcastsHeaderDate.setText(DateHelpers.getDateWithDayOfWeek(this, mScheduleDate));
	}
	
	/**
	 * Returns the index of the first row whose [start, end) range contains now. A broadcast ending
	 * exactly now isn't on air. With no match the result equals the row count, for example 12 rows
	 * → 12, and the cursor is left after the last row.
	 */
	private int getOnAirItemPosition(Cursor cursor) {	
		int onAirIndex = 0;
		
		long timeNow = DateHelpers.getUnixTimestampNow();
		
		// Get the column indices
		int COL_IDX_BROADCAST_START = cursor.getColumnIndex("broadcast_start");
		int COL_IDX_BROADCAST_END = cursor.getColumnIndex("broadcast_end");

		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			long broadcastStart = cursor.getLong(COL_IDX_BROADCAST_START);
			long broadcastEnd = cursor.getLong(COL_IDX_BROADCAST_END);
			
			if (broadcastStart <= timeNow && timeNow < broadcastEnd)
				break;
			
			onAirIndex++;
			cursor.moveToNext();
		}
		
		return onAirIndex;
	}
	
	private void loadScheduleFromWeb(final int numberOfDays) {
		// Show splash screen
		mDialog = ProgressDialog.show(
				this,
				getResources().getString(R.string.txt_loadingData),
				getResources().getString(R.string.txt_loadingDataWait),
				true, true);
		
		// The dialog is cancelable, but cancelling doesn't stop this thread. The handler still
		// runs when the download finishes. The thread keeps the day it downloads, whatever day
		// is shown meanwhile.
		final Calendar scheduleDate = (Calendar) mScheduleDate.clone();
		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean success = ScheduleManager.loadSchedule(
						BroadcastListActivity.this,
						scheduleDate,
						mChannelId);

				// On success the loaded day becomes the channel's end date, so a later
				// updateSchedule for an earlier day skips the download.
				if (success) {
					// Update the end date
					AppSettings.setScheduleEndDate(
							BroadcastListActivity.this,
							mChannelId,
							scheduleDate);

					// Signal success to the main thread
					myViewUpdateHandler.sendEmptyMessage(HANDLER_MESSAGE_SUCCESS);
				}
				else {
					myViewUpdateHandler.obtainMessage(HANDLER_MESSAGE_ERROR, numberOfDays, 0).sendToTarget();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there. List and dialog updates must stay
	 * in this handler, not in the worker thread.
	 */
	final Handler myViewUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) return;
			// Success ?
			if(msg.what == HANDLER_MESSAGE_SUCCESS) {
				// Update the list view
				updateListView();
			}
			else {
				// Undo the date change, so the date stays the one shown
				mScheduleDate.add(Calendar.DAY_OF_YEAR, -msg.arg1);
				mButtonBroadcastPrevious.setVisibility(DateHelpers.isToday(mScheduleDate) ? View.GONE : View.VISIBLE);
				Toast.makeText(
						BroadcastListActivity.this,
						getResources().getText(R.string.txt_errGettingSchedule),
						Toast.LENGTH_LONG).show();
			}

			// Dismiss loading image view
			mDialog.dismiss();
		}};
	
	// Handle button presses on the Activity UI
	public void buttonClicked(View v) {
		// Must stay public with a single View parameter to serve as an XML onClick handler.
		switch(v.getId()) {
		case R.id.btn_broadcasts_prev:
			updateSchedule(-1);
			break;
		case R.id.btn_broadcasts_next:
			updateSchedule(1);
			break;
		}
	}
	
	/**
	 * An item block was tapped: start detail activity
	 */
	@Override
	protected void onListItemClick(ListView list, View v, int index, long itemId) {
		Intent intent = new Intent(this, BroadcastDetailActivity.class);
		// itemId is the broadcast row id from the cursor adapter. BroadcastDetailActivity reads it
		// with getLong.
		intent.putExtra("broadcast_id", itemId);
		intent.putExtra("channel_name", mChannelName);
		startActivity(intent);
	}
}
