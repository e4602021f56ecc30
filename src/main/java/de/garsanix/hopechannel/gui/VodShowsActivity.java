/*
 * Shows the shows of one media library, chosen by the "library_id" extra, in a list backed by a
 * database cursor. onStart asks VodManager for the status of the stored data and either reads the
 * database directly or first downloads the shows on a background thread behind a progress dialog.
 * The thread reports through showsLoadedHandler, which reloads from the database on success and
 * shows a toast on failure. Tapping a show opens its media stories and remembers the show, so the
 * list scrolls back to it when rebuilt.
 */
package de.garsanix.hopechannel.gui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.hopechannel.adapter.VodShowsCursorAdapter;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.VODShowsAdapter;
import de.garsanix.hopechannel.utils.VodManager;
import de.garsanix.hopechannel.widget.ActionBar;
import de.garsanix.hopechannelfree.R;

public class VodShowsActivity extends BaseListActivity {
	/**
	 * Message codes sent from the download thread to showsLoadedHandler.
	 */
	private final static int HANDLER_MESSAGE_ERROR = 0;
	private final static int HANDLER_MESSAGE_SUCCESS = 1;

	private long mLibraryId;
	private String mLibraryName;
	private VODShowsAdapter mShowsAdapter;
	private VodShowsCursorAdapter mCursorAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Id of the last tapped show; it is 0 until a show is tapped, which loadShowsFromDB treats as
	 * nothing to restore.
	 */
	private long mSelectedShowId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_shows);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mLibraryId = extras.getLong("library_id");
			mLibraryName = extras.getString("library_name");

			// Set action bar title.
			ActionBar actionBar = (ActionBar) findViewById(R.id.widget_actionbar);
			actionBar.setTitle(mLibraryName);

			mShowsAdapter = new VODShowsAdapter(this);

			// Tracking
			setTrackingDimension("Medialibrary: Show List",
					1, mLibraryName);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, including the return from a show's stories, so the list and the
		// selection are rebuilt each time.
		switch (VodManager.getShowsStatus(this, mLibraryId)) {
		// With no stored shows and no network, nothing is loaded and the list's empty view asks
		// the user to connect instead.
		case NOT_LOADED: {
			if (ConnectivityHelpers.isNetworkAvailable(this))
				// Load shows from the web.
				this.loadShowsFromWeb();
			else {
				// Leave a respective empty message.
				TextView emptyView = (TextView) findViewById(android.R.id.empty);
				emptyView.setText(getString(R.string.txt_connectToLoadShows));
			}
			break;
		}
		// Outdated data is replaced from the web when possible; offline, the old rows are still
		// shown.
		case OUT_OF_DATE:
			if (ConnectivityHelpers.isNetworkAvailable(this))
				// Load shows from the web.
				this.loadShowsFromWeb();
			else
				// Load existing data from the DB.
				this.loadShowsFromDB();
			break;
		// Any other status reads the stored rows.
		default:
			this.loadShowsFromDB();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running has its dialog closed here; its result is then ignored.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		mShowsAdapter.closeDatabase();
		if (mCursorAdapter != null) {
			mCursorAdapter.imageManager.onDestroy();
			System.gc();
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		mSelectedShowId = id;

		// Image render helper needs to be destroyed at the end.
		mCursorAdapter.imageManager.onDestroy();

		Intent vodMediaStoriesActivity = new Intent(VodShowsActivity.this,
				VodMediaStoriesActivity.class);
		vodMediaStoriesActivity.putExtra("library_id", mLibraryId);
		vodMediaStoriesActivity.putExtra("library_name", mLibraryName);
		vodMediaStoriesActivity.putExtra("show_id", id);
		vodMediaStoriesActivity.putExtra("show_title", (String) v.getTag(R.string.TAG_SHOW_TITLE));

		startActivity(vodMediaStoriesActivity);
	}

	@SuppressWarnings("deprecation")
	final Handler showsLoadedHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// A result that arrives after destruction returns here without touching the finished
			// activity or its dialog.
			if (isDestroyed()) return;
			if (message.what == HANDLER_MESSAGE_SUCCESS) {
				// Load new show data from database.
				loadShowsFromDB();

				// Dismiss the progress dialog.
				mProgressDialog.dismiss();
			} else { // (message.what == HANDLER_MESSAGE_ERROR)
				mProgressDialog.dismiss();
				Toast.makeText(VodShowsActivity.this,
						R.string.txt_errLoadingShows, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void loadShowsFromWeb() {
		mProgressDialog = ProgressDialog.show(this, getResources().getText(
				R.string.txt_pleaseWait), getResources().getText(
				R.string.txt_loadingShows), true);
		mProgressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		new Thread() {
			@Override
			public void run() {
				// The download runs off the main thread; the handler was created with the activity
				// on the main thread, so its message is handled there, where views may be touched.
				if (VodManager.loadShowsFromWeb(VodShowsActivity.this,
						mLibraryId, true)) {
					// Store the show's loading date.
					AppSettings.setVodShowsLoadingDate(VodShowsActivity.this,
							mLibraryId, DateHelpers.getDateTimeNow());
					showsLoadedHandler
							.sendEmptyMessage(HANDLER_MESSAGE_SUCCESS);
				} else {
					showsLoadedHandler.sendEmptyMessage(HANDLER_MESSAGE_ERROR);
				}
			}
		}.start();
	}

	private void loadShowsFromDB() {
		Cursor cursorShows = mShowsAdapter.getShows(mLibraryId);
		// Hands the cursor to the activity so it is deactivated and requeried along the activity
		// lifecycle.
		startManagingCursor(cursorShows);

		mCursorAdapter = new VodShowsCursorAdapter(this,
				R.layout.list_item_shows, cursorShows);
		setListAdapter(mCursorAdapter);

		// Only a positive id restores the selection, so ids of 0 or below are never scrolled to.
		if (mSelectedShowId > 0) {
			int selectedPosition = getSelectedShowPosition(cursorShows);
			getListView().setSelection(selectedPosition);
		}
	}

	// Determines the position (location in list) of the previously selected
	// show.
	private int getSelectedShowPosition(Cursor cursor) {
		int selectedPosition = 0;
		int idColumnIndex = cursor.getColumnIndex("_id");

		// Counts rows until the id matches: for ids 5, 9 and 12 with 9 selected the result is 1.
		// If no row matches, the loop runs to the end and returns the row count, and an empty
		// cursor gives 0.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			long currentShowId = cursor.getLong(idColumnIndex);
			if (currentShowId == mSelectedShowId)
				break;

			selectedPosition++;
		}

		return selectedPosition;
	}
}
