/*
 * Binds show rows by hand. newView inflates the row and caches its views in a holder, and bindView
 * fills them from column indexes found once in the constructor. The thumbnail goes to an
 * ImageManager whose width cap matches the width given to the image view.
 */
package de.garsanix.hopechannel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.garsanix.common.imageloader.ImageManager;
import de.garsanix.hopechannel.utils.ScreenHelpers;
import de.garsanix.hopechannelfree.R;

/**
 * Rows for the shows of a media library with a thumbnail; the row carries the show title.
 */
public class VodShowsCursorAdapter extends SimpleCursorAdapter {

	private int mLayout;

	private int mTitleIndex = -1;

	private int mDescriptionIndex = -1;

	private int mThumbnailIndex = -1;

	private int mMaxImageSize;

	public ImageManager imageManager;

	public VodShowsCursorAdapter(Context context, int layout, Cursor c) {
		// Empty column and view arrays leave SimpleCursorAdapter nothing to bind, so all binding
		// happens in bindView.
		super(context, layout, c, new String[] {}, new int[] {});

		mLayout = layout;
		// Thirty percent of the screen width, e.g. 324 pixels on a 1080-pixel screen; it is both
		// the loader's width cap and the thumbnail view's width.
		mMaxImageSize = (int) (ScreenHelpers.getScreenWidth() * 0.3);

		// The indexes come from the constructor's cursor, which must therefore be non-null and
		// carry these names. A missing column yields -1, and a later cursor with another column
		// order would still be read at these positions.
		mTitleIndex = c.getColumnIndex("vod_show_title");
		mDescriptionIndex = c.getColumnIndex("vod_show_description");
		mThumbnailIndex = c.getColumnIndex("vod_show_thumbnail");

		imageManager = new ImageManager(context, "medialibrary", R.drawable.img_vod_list_placeholder);
		imageManager.setMaxImageWidth(mMaxImageSize);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(mLayout, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.showImage = (ImageView) row.findViewById(R.id.img_showImage);
		holder.showTitle = (TextView) row.findViewById(R.id.txt_showTitle);
		holder.showDescription = (TextView) row.findViewById(R.id.txt_showSubtitle);
		holder.showImage.getLayoutParams().width = mMaxImageSize;

		row.setTag(R.string.TAG_VIEW_HOLDER, holder);
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag(R.string.TAG_VIEW_HOLDER);

		String thumbnailUrl = cursor.getString(mThumbnailIndex);
		holder.showImage.setTag(thumbnailUrl);
		imageManager.displayImage(thumbnailUrl, holder.showImage);

		String title = cursor.getString(mTitleIndex);
		holder.showTitle.setText(title);
		holder.showDescription.setText(cursor.getString(mDescriptionIndex));

		// The title is stored on the row under its own key, so whoever holds the row can read
		// which show it shows without the cursor.
		view.setTag(R.string.TAG_SHOW_TITLE, title);
	}

	private static class ViewHolder {
		public ImageView showImage;
		public TextView showTitle;
		public TextView showDescription;
	}
}
