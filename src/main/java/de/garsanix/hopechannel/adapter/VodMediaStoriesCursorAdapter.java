/*
 * Binds video-on-demand media story rows from a cursor into a list, each with a thumbnail, title,
 * description, a line with date and language, and a lock icon. newView inflates the row, sets the
 * thumbnail width to 30% of the screen and stores a ViewHolder under the TAG_VIEW_HOLDER key;
 * bindView fills it from the current row and loads the thumbnail through imageManager. Each row
 * also carries its media URL under the TAG_MEDIA_URL key.
 */
package de.garsanix.hopechannel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.common.helpers.StringHelpers;
import de.garsanix.common.imageloader.ImageManager;
import de.garsanix.hopechannel.utils.ScreenHelpers;
import de.garsanix.hopechannelfree.R;

public class VodMediaStoriesCursorAdapter extends SimpleCursorAdapter {

	private int mLayout;

	private int mMediaStoryIdIndex = -1;
	
	private int mTitleIndex = -1;
	
	private int mDescriptionIndex = -1;
	
	private int mThumbnailIndex = -1;
	
	private int mCreatedIndex = -1;
	
	private int mLanguageIndex = -1;
	
	private int mMediaUrlIndex = -1;
	
	private int mShowThumbnailIndex = -1;
	
	private boolean mIsFreeVersion;
	
	private long mFirstMediaStoryId;
	
	private String mDescription;
	
	private long mTimestamp;
	
	private String mCreationDate;
	
	private String mLanguage;
	
	private String mThumbnailUrl;
	
	public ImageManager imageManager;
	
	private int mMaxImageSize;
	
	private StringBuilder mStringBuilder;

	public VodMediaStoriesCursorAdapter(Context context, int layout, Cursor c, AbsListView loadingView, long firstMediaStoryId) {
		super(context, layout, c, new String[] {}, new int[] {});

		mLayout = layout;		
		
		// Thirty percent of the screen width: 1080 px gives (int)324.0 = 324. It is used both as
		// the thumbnail view width and as the image manager's maximum width.
		mMaxImageSize = (int)(ScreenHelpers.getScreenWidth() * 0.3);
		
		// True for any package name ending in free, with case ignored, so a name ending in Free
		// counts too.
		mIsFreeVersion = context.getPackageName().toLowerCase().endsWith("free");
		// Id of the one story left without a lock icon in the free version.
		mFirstMediaStoryId = firstMediaStoryId;
		
		mMediaStoryIdIndex = c.getColumnIndex("_id");
		mTitleIndex = c.getColumnIndex("vod_mediastory_title");
		mDescriptionIndex = c.getColumnIndex("vod_mediastory_description");
		mThumbnailIndex = c.getColumnIndex("vod_mediastory_thumbnail");
		mCreatedIndex = c.getColumnIndex("vod_mediastory_created");
		mLanguageIndex = c.getColumnIndex("vod_mediastory_language");
		mMediaUrlIndex = c.getColumnIndex("vod_mediastory_media_url");
		mShowThumbnailIndex = c.getColumnIndex("vod_show_thumbnail");
		
		imageManager = new ImageManager(context, "medialibrary", R.drawable.img_vod_list_placeholder);
		imageManager.setMaxImageWidth(mMaxImageSize);
		
		mStringBuilder = new StringBuilder();
	}

	@Override
	public View newView (Context context, Cursor cursor, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View row = inflater.inflate(mLayout, parent, false);
		
		ViewHolder holder = new ViewHolder();
		
		holder.mediaStoryImage = (ImageView)row.findViewById(R.id.img_mediaStoryImage);
		holder.mediaStoryTitle = (TextView)row.findViewById(R.id.txt_mediaStoryTitle);
		holder.mediaStoryDescription = (TextView)row.findViewById(R.id.txt_mediaStorySubtitle);
		holder.mediaStoryCreationDate = (TextView)row.findViewById(R.id.txt_mediaStoryCreationDate);
		holder.mediaStoryLockIcon = (ImageView)row.findViewById(R.id.img_mediaStoryLockIcon);
		
		ViewGroup.LayoutParams params = holder.mediaStoryImage.getLayoutParams();
		params.width = mMaxImageSize;
		
		// Keyed tags let the holder and the media URL share one row view; the keys are app
		// resource ids.
		row.setTag(R.string.TAG_VIEW_HOLDER, holder);
		
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	
		ViewHolder holder = (ViewHolder)view.getTag(R.string.TAG_VIEW_HOLDER);
		
		// In the full version the lock icon keeps the visibility it has in the layout.
		if(mIsFreeVersion) {
			if (cursor.getLong(mMediaStoryIdIndex) == mFirstMediaStoryId) {
				holder.mediaStoryLockIcon.setVisibility(View.GONE);
			}
			else {
				holder.mediaStoryLockIcon.setVisibility(View.VISIBLE);
			}
		}
		
		mThumbnailUrl = cursor.getString(mThumbnailIndex);
		// An empty story thumbnail falls back to the show's thumbnail from vod_show_thumbnail.
		if(mThumbnailUrl.equals("")) {
			mThumbnailUrl = cursor.getString(mShowThumbnailIndex);
		}
		
		// The tag is set to the URL before the display call, so it always names the image this row
		// should now show.
		holder.mediaStoryImage.setTag(mThumbnailUrl);		
		imageManager.displayImage(mThumbnailUrl, holder.mediaStoryImage);
		
		holder.mediaStoryTitle.setText(cursor.getString(mTitleIndex));
		
		mDescription = cursor.getString(mDescriptionIndex);
		if (mDescription == null) {
			mDescription = context.getResources().getString(R.string.txt_noDescription);
		}
		
		// Newlines are removed rather than replaced, so a line break between a and b gives ab.
		holder.mediaStoryDescription.setText(mDescription.replace("\n", ""));
		
		mTimestamp = cursor.getLong(mCreatedIndex);
		mCreationDate = DateHelpers.getDateAsString(context, mTimestamp);
		
		// The builder is reused across rows and emptied first; date text D with language de gives
		// D, de, while a null or empty language leaves only D.
		mStringBuilder.setLength(0);
		mStringBuilder.append(mCreationDate);
		
		mLanguage = cursor.getString(mLanguageIndex);
		if(!StringHelpers.isNullOrEmpty(mLanguage)) {
			mStringBuilder.append(", ");
			mStringBuilder.append(mLanguage);
		}
		
		holder.mediaStoryCreationDate.setText(mStringBuilder);
		
		view.setTag(R.string.TAG_MEDIA_URL, cursor.getString(mMediaUrlIndex));
	}

	// ---
	// ViewHolder to avoid unnecessary findViewById actions
	// ---
	private static class ViewHolder {
		public ImageView mediaStoryImage;
		public ImageView mediaStoryLockIcon;
		public TextView mediaStoryTitle;
		public TextView mediaStoryDescription;
		public TextView mediaStoryCreationDate;
	}
}
