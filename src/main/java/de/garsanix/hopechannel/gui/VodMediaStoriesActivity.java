/*
 * Lists the episodes of one show, with library and show identity taken from the launching intent's
 * extras. onStart picks database or web by the show's status. A web download runs on a background
 * thread behind a progress dialog and stamps the show's loading date. It then posts to a
 * main-thread handler, which rebinds from the database or toasts an error. Rebinding scrolls back
 * to the last clicked episode and passes the first row's id to the cursor adapter.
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
import de.garsanix.hopechannel.adapter.VodMediaStoriesCursorAdapter;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.VODMediaStoriesAdapter;
import de.garsanix.hopechannel.utils.VodManager;
import de.garsanix.hopechannel.widget.ActionBar;
import de.garsanix.hopechannelfree.R;

public class VodMediaStoriesActivity extends BaseListActivity {

	private VODMediaStoriesAdapter mMediaStoriesAdapter;
	private VodMediaStoriesCursorAdapter mCursorAdapter;

	private static final int HANDLER_MESSAGE_SUCCESS = 1;
	private static final int HANDLER_MESSAGE_ERROR = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * Zero until a row is clicked; it stays set across returns from the detail screen so the list
	 * can scroll back to it.
	 */
	private long mSelectedMediaStoryId;
	/**
	 * Id of the first row in the last cursor scanned, filled by getSelectedItemPosition and handed
	 * to the cursor adapter.
	 */
	private long mFirstMediaStoryId;
	private long mLibraryId;
	private String mLibraryName;
	private long mShowId;
	private String mShowTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_mediastories);

		Bundle extra = getIntent().getExtras();

		if (extra != null) {
			mLibraryId = extra.getLong("library_id");
			mLibraryName = extra.getString("library_name");
			mShowId = extra.getLong("show_id");
			mShowTitle = extra.getString("show_title");

			((ActionBar) findViewById(R.id.widget_actionbar))
				.setTitle(mShowTitle);
			mMediaStoriesAdapter = new VODMediaStoriesAdapter(this);

			this.setTrackingDimension("Medialibrary: Episode List", 1,
				mLibraryName);
			this
				.setTrackingDimension("Medialibrary: Episode List", 2, mShowTitle);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Same decision as for the libraries, but the status is looked up for mShowId only.
		switch (VodManager.getMediaStoriesStatus(this, mShowId)) {
			case NOT_LOADED:
				if (ConnectivityHelpers.isNetworkAvailable(this)) {
					loadMediaStoriesFromWeb();
				} else {
					TextView emptyView = (TextView) findViewById(android.R.id.empty);
					emptyView
						.setText(getString(R.string.txt_connectToLoadMediaStories));
				}
				break;
			case OUT_OF_DATE:
				if (ConnectivityHelpers.isNetworkAvailable(this)) {
					loadMediaStoriesFromWeb();
				} else {
					loadMediaStoriesFromDB();
				}
				break;
			case UP_TO_DATE:
			default:
				loadMediaStoriesFromDB();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running has its dialog closed here; its result is then ignored.
		if (mProgressDialog != null) mProgressDialog.dismiss();
		mMediaStoriesAdapter.closeDatabase();

		// The cursor adapter exists only after a database load, so its image manager is shut down
		// only when one happened.
		if (mCursorAdapter != null) {
			mCursorAdapter.imageManager.onDestroy();
			System.gc();
		}
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position,
		long id) {
		mSelectedMediaStoryId = id;
		// The image manager is shut down before leaving for the detail screen; the next database
		// load builds a fresh adapter.
		mCursorAdapter.imageManager.onDestroy();

		Intent intent = new Intent(this, VodMediaStoryDetailActivity.class);
		intent.putExtra("mediastory_id", mSelectedMediaStoryId);
		// The media URL comes from a tag stored on the row view under TAG_MEDIA_URL; the clicked
		// position is passed on as well.
		intent.putExtra("media_url", (String) view
			.getTag(R.string.TAG_MEDIA_URL));
		intent.putExtra("library_name", mLibraryName);
		intent.putExtra("show_title", mShowTitle);
		intent.putExtra("list_item_position", position);
		this.startActivity(intent);
	}

	final Handler mediaStoriesLoadedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) return;
			if (msg.what == HANDLER_MESSAGE_SUCCESS) {
				loadMediaStoriesFromDB();
				mProgressDialog.dismiss();
			} else {
				mProgressDialog.dismiss();
				Toast.makeText(VodMediaStoriesActivity.this,
					R.string.txt_errLoadingMediaStories, Toast.LENGTH_SHORT)
					.show();
			}
		}
	};

	private void loadMediaStoriesFromWeb() {
		mProgressDialog = ProgressDialog.show(this, getResources().getText(
			R.string.txt_pleaseWait), getResources().getText(
			R.string.txt_loadingMediaStories), true);

		mProgressDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean success = VodManager.loadMediaStoriesFromWeb(
					VodMediaStoriesActivity.this, mLibraryId, mShowId, true);
				if (success) {
					// Only a successful download stamps this show's loading date.
					AppSettings.setVodMediaStoriesLoadingDate(
						VodMediaStoriesActivity.this, mShowId, DateHelpers
							.getDateTimeNow());

					mediaStoriesLoadedHandler
						.sendEmptyMessage(HANDLER_MESSAGE_SUCCESS);
				} else {
					mediaStoriesLoadedHandler
						.sendEmptyMessage(HANDLER_MESSAGE_ERROR);
				}
			}
		};
		thread.start();
	}

	private void loadMediaStoriesFromDB() {
		Cursor vodMediaStories = mMediaStoriesAdapter.getMediaStories(mShowId);
		startManagingCursor(vodMediaStories);

		// Must run before the adapter is built, since it also fills mFirstMediaStoryId, which the
		// adapter receives.
		int pos = getSelectedItemPosition(vodMediaStories);

		mCursorAdapter = new VodMediaStoriesCursorAdapter(this,
			R.layout.list_item_mediastories, vodMediaStories, getListView(),
			mFirstMediaStoryId);

		setListAdapter(mCursorAdapter);
		// With no episode clicked yet, the list keeps its default top position.
		if (mSelectedMediaStoryId > 0) {
			getListView().setSelection(pos);
		}
	}

	/**
	 * Walks the cursor from the first row, counting rows until one whose _id equals
	 * mSelectedMediaStoryId. For ids 7, 9, 12 and a selection of 9, it returns 1 and sets
	 * mFirstMediaStoryId to 7. If no id matches, the result is the row count, 3. An empty cursor
	 * returns 0 and leaves mFirstMediaStoryId as it was.
	 */
	private int getSelectedItemPosition(Cursor vodMediaStories) {
		int pos = 0;
		int idColumnIndex = vodMediaStories.getColumnIndex("_id");
		for (vodMediaStories.moveToFirst(); !vodMediaStories.isAfterLast();) {
			if (pos == 0) {
				mFirstMediaStoryId = vodMediaStories.getLong(idColumnIndex);
			}

			if (vodMediaStories.getLong(idColumnIndex) == mSelectedMediaStoryId) {
				break;
			}
			pos++;
			vodMediaStories.moveToNext();
		}
		return pos;
	}
}
