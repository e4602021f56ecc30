/*
 * Lists the video-on-demand libraries. onStart chooses between the local database and a web
 * download, based on the status VodManager reports and on network availability. A web download
 * runs on a background thread behind a modal progress dialog, records the loading date and resets
 * the show and media-story dates. It then posts to a main-thread handler that rebinds the list
 * from the database. Clicking a row opens the show list for that library.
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.hopechannel.adapter.VodLibrariesCursorAdapter;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.VODLibrariesAdapter;
import de.garsanix.hopechannel.utils.VodManager;
import de.garsanix.hopechannel.widget.ActionBar;
import de.garsanix.hopechannelfree.R;

public class VodLibrariesActivity extends BaseListActivity {

	/**
	 * Opened in onCreate and closed in onDestroy; the database read in loadLibrariesFromDB goes
	 * through it.
	 */
	private VODLibrariesAdapter mLibrariesAdapter;
	private static final int HANDLER_MESSAGE_SUCCESS = 1;
	private static final int HANDLER_MESSAGE_ERROR = 0;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_libraries);

		((ActionBar) findViewById(R.id.widget_actionbar)).setTitle(
			getString(R.string.btn_mediaLibrary));

		mLibrariesAdapter = new VODLibrariesAdapter(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Without network, a never-loaded catalogue shows only a hint in the empty view, while a
		// stale one falls back to the rows the database already holds.
		switch (VodManager.getLibrariesStatus(this)) {
			case NOT_LOADED:
				if (ConnectivityHelpers.isNetworkAvailable(this)) {
					loadLibrariesFromWeb();
				} else {
					TextView emptyView = (TextView) findViewById(android.R.id.empty);
					emptyView.setText(getString(R.string.txt_connectToLoadLibraries));
				}
				break;
			case OUT_OF_DATE:
				if (ConnectivityHelpers.isNetworkAvailable(this)) {
					loadLibrariesFromWeb();
				} else {
					loadLibrariesFromDB();
				}
				break;
			case UP_TO_DATE:
			default:
				loadLibrariesFromDB();
		}
	}

	@Override
	protected void onDestroy() {
		// A load still running has its dialog closed here; its result is then ignored.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		mLibrariesAdapter.closeDatabase();
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position,
		long id) {
		// Relies on the first child of the row layout being the name TextView; the id passed along
		// is the row id the cursor adapter supplies.
		TextView libraryName = (TextView) ((LinearLayout) view).getChildAt(0);

		Intent i = new Intent(VodLibrariesActivity.this, VodShowsActivity.class);
		i.putExtra("library_id", id);
		i.putExtra("library_name", libraryName.getText());
		startActivity(i);
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views. The destroyed check keeps a late result from querying a closed database or
	 * dismissing a dialog already dismissed.
	 */
	final Handler librariesLoadedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) return;
			if (msg.what == HANDLER_MESSAGE_SUCCESS) {
				loadLibrariesFromDB();
				mProgressDialog.dismiss();
			} else {
				mProgressDialog.dismiss();
			}
		}
	};

	private void loadLibrariesFromWeb() {
		mProgressDialog = ProgressDialog.show(this, getResources().getText(
			R.string.txt_pleaseWait), getResources().getText(
			R.string.txt_loadingLibraries), true);

		mProgressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		Thread thread = new Thread() {
			@Override
			public void run() {
				// Only a successful download records the library date and clears the show and
				// media-story dates; a failure just sends the error message.
				boolean success = VodManager.loadLibrariesFromWeb(
					VodLibrariesActivity.this, true);
				if (success) {
					AppSettings.setVodLibrariesLoadingDate(
						VodLibrariesActivity.this, DateHelpers.getDateTimeNow());
					AppSettings.resetVodShowsLoadingDates(VodLibrariesActivity.this);
					AppSettings
						.resetVodMediaStoriesLoadingDates(VodLibrariesActivity.this);

					librariesLoadedHandler.sendEmptyMessage(HANDLER_MESSAGE_SUCCESS);
				} else {
					librariesLoadedHandler.sendEmptyMessage(HANDLER_MESSAGE_ERROR);
				}
			}
		};
		thread.start();
	}

	private void loadLibrariesFromDB() {
		try {
			Cursor vodLibraries = mLibrariesAdapter.getAllLibraries();
			// Letting the activity manage the cursor ties its deactivation and closing to the
			// activity lifecycle.
			startManagingCursor(vodLibraries);

			// Now create a new list adapter bound to the cursor.
			ListAdapter adapter = new VodLibrariesCursorAdapter(this,
				R.layout.list_item_libraries, vodLibraries);

			setListAdapter(adapter);
		} catch (Exception e) {
			// Any failure while querying or binding is reported as a short toast with the
			// exception message instead of escaping onStart or the handler.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
