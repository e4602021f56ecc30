package de.garsanix.hopechannel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import de.garsanix.common.helpers.ConnectivityHelpers;

import io.vov.vitamio.widget.VideoView;

/**
 * A receiver class for monitoring network changes.
 * 
 */
public class _ConnectivityReceiver extends BroadcastReceiver {

	private VideoView mVideoView;
	private long mVideoPosition;
	private boolean mConnectionLost;

	/**
	 * The receiver keeps this view and, on each connectivity broadcast, either records its
	 * position or resumes playback.
	 */
	public _ConnectivityReceiver(VideoView videoView) {
		mVideoView = videoView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Connectivity change triggered?
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Network available?
			if (ConnectivityHelpers.isNetworkAvailable(context)) {
				// Playback resumes only after a loss, so an "available" broadcast without one (the
				// sticky one at registration, or a switch of networks) leaves it as it is.
				if (mConnectionLost) {
					mConnectionLost = false;
					Toast.makeText(context, "connection is back", Toast.LENGTH_SHORT).show();
					// Resume video playback
					startVideoPlayback(mVideoPosition);
				}
			}
			else {
				mConnectionLost = true;
				Toast.makeText(context, "you lost the connection", Toast.LENGTH_SHORT).show();
				// Save video position
				mVideoPosition = mVideoView.getCurrentPosition();
			}
		}
	}

	private void startVideoPlayback(long videoPosition) {
		// The order is focus, seek, then start, so playback resumes from the saved position.
		mVideoView.requestFocus();
		mVideoView.seekTo(videoPosition);
		mVideoView.start();
	}
}
