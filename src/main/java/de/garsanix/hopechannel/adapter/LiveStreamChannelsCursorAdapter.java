/*
 * Binds live-stream channel rows from a cursor: newView inflates the row and caches its text views
 * in a ViewHolder tag, and bindView fills them by hand because the column and view arrays given to
 * SimpleCursorAdapter are empty. A row shows the broadcast start time and story title only when
 * broadcast_start is positive; otherwise it hides the time and separator and shows a fixed
 * no-information text.
 */
package de.garsanix.hopechannel.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.hopechannelfree.R;

public class LiveStreamChannelsCursorAdapter extends SimpleCursorAdapter {
	
	private String mNoProgramInformation;
	
	private int mLayout;
	
	private int mTitleIndex = -1;
	
	private int mDescriptionIndex = -1;
	
	private int mStreamIndex = -1;
	
	private int mBroadcastStartIndex = -1;
	
	private int mBroadcastStart = -1;
	
	public LiveStreamChannelsCursorAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c, new String[] { }, new int[] { });
		
		mLayout = layout;
		
		// Column indices are resolved once on this cursor; a missing column gives -1.
		mTitleIndex = c.getColumnIndex("channel_title");
    	mDescriptionIndex = c.getColumnIndex("mediastory_title");
    	mStreamIndex = c.getColumnIndex("channel_stream");
    	mBroadcastStartIndex = c.getColumnIndex("broadcast_start");
		
    	// Resolved once, so bindView does not look up the resource for every row.
    	mNoProgramInformation = (String)context.getResources().getText(R.string.txt_noProgramInformation);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
	
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View row = inflater.inflate(mLayout, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView)row.findViewById(R.id.txt_channelBroadcastTitle);
		holder.startTime = (TextView)row.findViewById(R.id.txt_channelBroadcastTime);
		holder.separator = (TextView)row.findViewById(R.id.txt_channelBroadcastSeparator);
		holder.description = (TextView)row.findViewById(R.id.txt_channelBroadcastSubtitle);
    	
		row.setTag(holder);

		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder)view.getTag();

    	holder.title.setText(cursor.getString(mTitleIndex));
    	// The row's channel_stream value is kept as the title view's tag.
    	holder.title.setTag(cursor.getString(mStreamIndex));
        
    	// Read as an int; zero or a negative value takes the else branch, which shows the fixed
    	// no-information text.
    	mBroadcastStart = cursor.getInt(mBroadcastStartIndex);
        // Visibility is set in both branches because a recycled row may still carry the other
        // state from a previous channel.
        if(mBroadcastStart > 0) {
        	holder.startTime.setVisibility(View.VISIBLE);
        	holder.separator.setVisibility(View.VISIBLE);
        	holder.startTime.setText(DateHelpers.getTimeAsString(context, mBroadcastStart));
            
        	holder.description.setText(cursor.getString(mDescriptionIndex));
        }
        else {
        	holder.startTime.setVisibility(View.GONE);
        	holder.separator.setVisibility(View.GONE);        	
            holder.description.setText(mNoProgramInformation);
        }
		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	// ---
	// ViewHolder to avoid unnecessary findViewById actions
	// ---
	static class ViewHolder {
		
		public TextView title;
		
		public TextView startTime;
		
		public TextView separator;
		
		public TextView description;
	}
}
