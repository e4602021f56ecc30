package de.garsanix.hopechannel.gui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.garsanix.hopechannel.db.ChannelsAdapter;
import de.garsanix.hopechannel.widget.ActionBar;
import de.garsanix.hopechannelfree.R;

public class BroadcastChannelsActivity extends BaseListActivity {

	private ChannelsAdapter mChannelsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcast_channels);
	
		ActionBar actionBar = (ActionBar) findViewById(R.id.widget_actionbar);
		actionBar.setTitle(getString(R.string.btn_tvSchedule));
		
		// Get the channels
		mChannelsAdapter = new ChannelsAdapter(this);
		// Each row's id is the cursor's _id value. onListItemClick passes that id on as the
		// channel id.
		Cursor cChannels = mChannelsAdapter.getSelectedChannels(this);
		
		// Bind data to the views
		String[] from = new String[] { "title", "description" };
		
		// Get managed cursor for the cursor adapter
		startManagingCursor(cChannels);
		
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(
				this,
				R.layout.list_item_channels, // Define layout for a single row
				cChannels,					 // Set the database cursor
				from,						 // Cursor fields
				new int[] {
					R.id.txt_channelTitle,
					R.id.txt_channelSubtitle
				// The views that should display column data
				});
		
		setListAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Close database connections
		mChannelsAdapter.closeDatabase();
	}
	
	/**
	 * The channel title is read from the first child of the row. list_item_channels must keep a
	 * LinearLayout root with the title view first.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Get the channel name
		TextView txtView = (TextView) ((LinearLayout)v).getChildAt(0);
		
		// Start the Broadcast List Activity
		Intent intent = new Intent(this, BroadcastListActivity.class);
		// Sent as a long. BroadcastListActivity reads it with getLong and falls back to -1 when it
		// is missing.
		intent.putExtra("channel_id", id);
		intent.putExtra("channel_name", txtView.getText());
		startActivity(intent);
	}
}
