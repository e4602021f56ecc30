/*
 * Binds broadcast rows from a cursor into a list and maps the columns by hand: SimpleCursorAdapter
 * gets empty column and view arrays, newView inflates the row and stores a ViewHolder of its views
 * as the row tag, and bindView fills those views from the current cursor row. The row whose cursor
 * position equals onAirPosition gets the selected background and text styles.
 */
package de.garsanix.hopechannel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.hopechannelfree.R;

public class BroadcastListCursorAdapter extends SimpleCursorAdapter {

	private int mLayout;
	
	private int mTitleIndex = -1;
	
	private int mDescriptionIndex = -1;
	
	private int mStartTimeIndex = -1;
	
	/**
	 * Scratch value reused by each bindView call; it carries nothing from one row to the next.
	 */
	private String mDescription;
	
	/**
	 * Cursor position of the highlighted row; it starts at 0, so the first row is highlighted
	 * until this is set.
	 */
	public int onAirPosition = 0;
	
	public BroadcastListCursorAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c, new String[] { }, new int[] { });

		mLayout = layout;
		
		// Indices are looked up once on this cursor, so a cursor given later must have the same
		// column layout; a missing column gives -1.
		mStartTimeIndex = c.getColumnIndex("broadcast_start");
		mTitleIndex = c.getColumnIndex("mediastory_title");
		mDescriptionIndex = c.getColumnIndex("mediastory_description");
	}

	@Override
	public View newView (Context context, Cursor cursor, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View row = inflater.inflate(mLayout, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.listItem = (LinearLayout)row.findViewById(R.id.layout_broadcastListItem);
		holder.time = (TextView)row.findViewById(R.id.txt_broadcastTime);
		holder.separator = (TextView)row.findViewById(R.id.txt_broadcastSeparator);
		holder.title = (TextView)row.findViewById(R.id.txt_broadcastTitle);
		holder.description = (TextView)row.findViewById(R.id.txt_broadcastSubtitle);
		
		row.setTag(holder);

		return row;
		
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	
		ViewHolder holder = (ViewHolder)view.getTag();
		// Rows are recycled, so a view last bound to the on-air row must be set back to normal
		// styling before it is reused for another position.
		resetViewStyles(context, holder);
		
		holder.time.setText(DateHelpers.getTimeAsString(context, cursor.getLong(mStartTimeIndex)));
		holder.title.setText(cursor.getString(mTitleIndex));
		
		mDescription = cursor.getString(mDescriptionIndex);
		// A null description shows the txt_noDescription text instead of an empty line.
		if (mDescription == null) {
			mDescription = context.getResources().getString(R.string.txt_noDescription);
		}
		
		holder.description.setText(mDescription);
		
		if (cursor.getPosition() == onAirPosition) {
			holder.listItem.setBackgroundResource(R.drawable.list_item_background_selected);
			
			holder.time.setTextAppearance(context, R.style.ListItemTitle_Selected);
			holder.separator.setTextAppearance(context, R.style.ListItemTitle_Selected);
			holder.title.setTextAppearance(context, R.style.ListItemTitle_Selected);
			holder.description.setTextAppearance(context, R.style.ListItemSubtitle_Selected);
		}
	}

	private void resetViewStyles (Context context, ViewHolder holder) {
		holder.listItem.setBackgroundResource(R.drawable.list_item_background);
		
		holder.time.setTextAppearance(context, R.style.ListItemTitle);
		holder.separator.setTextAppearance(context, R.style.ListItemTitle);
		holder.title.setTextAppearance(context, R.style.ListItemTitle);
		holder.description.setTextAppearance(context, R.style.ListItemSubtitle);
	}
	
	static class ViewHolder {
		
		public LinearLayout listItem;
		
		public TextView time;
		
		public TextView separator;
		
		public TextView title;
		
		public TextView description;
	}
	
}
