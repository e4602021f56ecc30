/*
 * Shows the live TV channels returned by ChannelsAdapter.getChannelsForLiveTv in a list and opens
 * a stream when a row is tapped. onCreate builds the cursor-backed list, onListItemClick reads the
 * stream URL from the tapped row and passes it on, and onDestroy closes the database the adapter
 * opened. The extras "livestream_url" and "channel_name" are the keys LiveStreamPlayerActivity
 * reads in its onCreate.
 */
package de.garsanix.hopechannel.gui;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.hopechannel.adapter.LiveStreamChannelsCursorAdapter;
import de.garsanix.hopechannel.db.ChannelsAdapter;
import de.garsanix.hopechannel.utils.VitamioUtils;
import de.garsanix.hopechannel.widget.ActionBar;
import de.garsanix.hopechannelfree.R;

public class LiveStreamChannelsActivity extends BaseListActivity {

    private ChannelsAdapter mChannelsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_livestream_channels);

        // Action Bar
        ActionBar actionBar = (ActionBar) findViewById(R.id.widget_actionbar);
        actionBar.setTitle(getString(R.string.btn_liveTv));

        // Set up our adapter
        mChannelsAdapter = new ChannelsAdapter(this);

        // Get only the TV live stream channels
        Cursor cursorChannels = mChannelsAdapter.getChannelsForLiveTv(this);
        // A null cursor leaves the list without an adapter, so the screen shows no rows.
        if (cursorChannels != null) {

            // Hands the cursor's lifecycle to the activity, which closes it together with the
            // activity, so it is not closed by hand here.
            startManagingCursor(cursorChannels);

            LiveStreamChannelsCursorAdapter cursorAdapter = new LiveStreamChannelsCursorAdapter(this, R.layout.list_item_live_tv, cursorChannels);
            setListAdapter(cursorAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database that ChannelsAdapter opened for the cursor query in onCreate.
        mChannelsAdapter.closeDatabase();
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id) {

        if (ConnectivityHelpers.isNetworkAvailable(this) == true) {

            // Expects the row to be a RelativeLayout whose first child is the channel-name
            // TextView carrying the stream URL as its tag; another row layout would throw a
            // ClassCastException here.
            RelativeLayout row = (RelativeLayout) view;
            TextView channelName = (TextView) row.getChildAt(0);
            String livestreamUrl = (String) channelName.getTag();

            // Rows without a URL tag are ignored silently.
            if (livestreamUrl != null) {

                Intent intent = null;
                // Without the Vitamio plugin the installer screen opens instead and receives the
                // same two extras.
                if (VitamioUtils.isVitamioPluginInstalled(getApplicationContext())) {
                    intent = new Intent(this, LiveStreamPlayerActivity.class);
                }
                else {
                    intent = new Intent(this, VitamioInstallerActivity.class);
                }

                intent.putExtra("livestream_url", livestreamUrl);
                intent.putExtra("channel_name", channelName.getText());

                this.startActivity(intent);
            }
        }
        else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.txt_errNoConnectionTitle)
                    .setMessage(R.string.txt_errNoConnectionMessage)
                    .setPositiveButton(R.string.btn_ok, null)
                    .create()
                    .show();
        }
    }
}
