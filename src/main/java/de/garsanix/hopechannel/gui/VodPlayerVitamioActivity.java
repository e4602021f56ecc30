/*
 * Plays one media URL from the intent extras in a Vitamio video view, and shows an on-air
 * placeholder instead of video when the URL ends in ".mp3". The playback position is saved in
 * onPause and after interruptions, and initVideoPlayback seeks back to it when onResume or a
 * regained network restarts play. A handler-driven analyzer samples the view every 750 ms to
 * record whether it was playing or buffering, and hides the loading bar once playback runs. A
 * receiver, registered only between onResume and onPause, pauses on an incoming call or a lost
 * network, and the first prepared media player is kept so onDestroy can release it.
 */
package de.garsanix.hopechannel.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.hopechannelfree.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VodPlayerVitamioActivity extends BaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private VideoView mVideoView;
	private ProgressBar mVideoProgressBar;
	private LinearLayout mRadioPlaceholder;
	private TextView mRadioOnAirText;

	/**
	 * Last known position as returned by getCurrentPosition; it is saved on pause, on an incoming
	 * call or on network loss, and is passed back to initVideoPlayback.
	 */
	private long mCurrentVideoPosition;
	/**
	 * Layout mode handed to setVideoLayout whenever the configuration changes.
	 */
	private int mLayout = 1;
	private MediaPlayer mMediaPlayer;
	/**
	 * Guards startTimer and stopTimer so that at most one analyzer chain is ever posted on the
	 * handler.
	 */
	private boolean mIsTimerRunning = false;
	/**
	 * Cleared whenever playback is paused or interrupted so that initVideoPlayback may seek and
	 * start again; the method sets it again, so repeated calls do not restart a running video.
	 */
	private boolean mIsVideoPlaying = false;
	private Handler mTimerHandler = new Handler();
	/**
	 * Starts true so the first onResume starts playback; after that the analyzer overwrites it on
	 * each tick, so a video the user paused is not restarted on resume or reconnect.
	 */
	private boolean mWasVideoPreviouslyPlaying = true;

	private VodPlayerBroadcastReceiver mBroadcastReceiver;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.activity_vod_player_vitamio);

		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			String mediaUrl = extras.getString("media_url");
			
			try {
				// Set video link which u want to play
				mVideoProgressBar = (ProgressBar) findViewById(R.id.progress_vodVideoLoading);
				mVideoView = (VideoView) findViewById(R.id.video_vodPlayer);
				mVideoView.setVideoPath(mediaUrl);
	
				// special sceen if podcast (audio only)
				if (mediaUrl.trim().toLowerCase().endsWith(".mp3")) {
					mRadioPlaceholder = (LinearLayout) findViewById(R.id.img_radioPlaceholderImage);
					mRadioOnAirText = (TextView) findViewById(R.id.txt_radioOnAirText);
					mRadioPlaceholder.setVisibility(View.VISIBLE);
					// The placeholder text has three lines: the on-air label, the show title and
					// the episode title, taken from the same extras used for tracking.
					mRadioOnAirText.setText(String.format(
							"%s\n%s\n%s",
							getResources().getString(
									R.string.txt_radioOnAirText),
							extras.getString("show_title"),
							extras.getString("mediastory_title")));
				}
	
				// Start the MediaController
				MediaController mediacontroller = new MediaController(this);
				mVideoView.setMediaController(mediacontroller);
				mVideoView.setOnBufferingUpdateListener(this);
				mVideoView.setOnCompletionListener(this);
				mVideoView.setOnPreparedListener(this);
				mVideoView.setOnErrorListener(this);
	
				mCurrentVideoPosition = 0;
	
				// Tracking
				setTrackingDimension("Medialibrary: Episode Player (Vitamio)",
						1,
						extras.getString("library_name"));
				setTrackingDimension("Medialibrary: Episode Player (Vitamio)",
						2,
						extras.getString("show_title"));
				setTrackingDimension("Medialibrary: Episode Player (Vitamio)",
						3,
						extras.getString("mediastory_title"));
	
			} catch (Exception e) {
				Toast.makeText(this,
						getResources().getText(R.string.txt_errPlayingVideo),
						Toast.LENGTH_LONG).show();
				super.onBackPressed();
			}
		} else {
			// Without extras there is nothing to play: leave before onResume needs the video view.
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Stopping the timer first freezes mWasVideoPreviouslyPlaying at its last sample, so
		// onResume restarts playback only if the video was playing or buffering when the activity
		// left the foreground.
		stopTimer();
		// Clearing the flag lets the initVideoPlayback call in onResume run again.
		mIsVideoPlaying = false;
		
		// Store current position.
		mCurrentVideoPosition = mVideoView.getCurrentPosition();
		
		// Unregister broadcast receiver.
		unregisterReceiver(mBroadcastReceiver);

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Re-register broadcast receiver.
		mBroadcastReceiver = new VodPlayerBroadcastReceiver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// The receiver is created and registered anew on each resume and unregistered in onPause,
		// so calls and connectivity changes are handled only while the player is in the
		// foreground.
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		// Start play.
		initVideoPlayback(mCurrentVideoPosition);
		
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mVideoView != null)
			mVideoView.setVideoLayout(mLayout, 0);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Only the first prepared player is kept and later prepare callbacks are ignored; this
		// reference is what onDestroy releases.
		if (mMediaPlayer == null) {
			mMediaPlayer = mp;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Buffering updates below 100 percent bring the loading bar back; hiding it again is left
		// to the analyzer once isPlaying reports true.
		if (mVideoProgressBar.getVisibility() != View.VISIBLE && percent < 100)
			mVideoProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	protected void onDestroy() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		// Any playback error shows a toast and leaves the player through the back-button path
		// rather than retrying.
		Toast.makeText(this,
				getResources().getText(R.string.txt_errPlayingVideo),
				Toast.LENGTH_LONG).show();
		super.onBackPressed();

		return false;
	}

	private void initVideoPlayback(long videoPosition) {
		if (!mIsVideoPlaying) {
			// Now starting the video.
			mIsVideoPlaying = true;
			mVideoView.requestFocus();

			// Resume the video
			if (mVideoView.canSeekForward()) {
				// Seeks to whichever is later, the stored or the current position: with a stored
				// 30000 and a current 45000 the view seeks to 45000 and that value becomes the
				// stored one, so this resume never jumps backwards.
				if (mVideoView.getCurrentPosition() > videoPosition) {
					videoPosition = mVideoView.getCurrentPosition();
					mCurrentVideoPosition = videoPosition;
				}
				
				mVideoView.seekTo(videoPosition);
			}

			// Start timer.
			startTimer();
			// Starts playback only if the last sample saw playing or buffering; otherwise the view
			// stays paused at the restored position while the timer runs.
			if (mWasVideoPreviouslyPlaying)
				mVideoView.start();
		}
	}

	private Runnable mVideoPlaybackAnalyzer = new Runnable() {
		@Override
		public void run() {
			// Remember whether the video was playing or buffering
			mWasVideoPreviouslyPlaying = mVideoView.isBuffering()
					|| mVideoView.isPlaying();

			if (mVideoView.isPlaying() 						// already playing
				&& mVideoProgressBar.getVisibility() == View.VISIBLE)	// but still buffering
			{
				mVideoProgressBar.setVisibility(View.GONE);
			}

			// Reposts itself, so once started the check repeats every 750 ms until stopTimer
			// removes it.
			mTimerHandler.postDelayed(this, 750);
		}
	};

	private void startTimer() {
		if (!mIsTimerRunning) {
			mIsTimerRunning = true;
			// The first check runs after 10 ms; later ones follow the 750 ms cycle.
			mTimerHandler.postDelayed(mVideoPlaybackAnalyzer, 10);
		}
	}

	private void stopTimer() {
		if (mIsTimerRunning) {
			mIsTimerRunning = false;
			mTimerHandler.removeCallbacks(mVideoPlaybackAnalyzer);
		}
	}

	private class VodPlayerBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				
			if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
					TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
					
					switch(telephony.getCallState()){
					case TelephonyManager.CALL_STATE_RINGING:
						// Store current position and pause video.
						mCurrentVideoPosition = mVideoView.getCurrentPosition();
						mVideoView.pause();
						
						mIsVideoPlaying = false;
						break;
					// Other call states leave playback alone; play restarts only through onResume
					// or a network change.
					case TelephonyManager.CALL_STATE_OFFHOOK:
						break;
					case TelephonyManager.CALL_STATE_IDLE:
						break;
					}
				}
			
			// On connection loss the timer is stopped before pausing, so
			// mWasVideoPreviouslyPlaying keeps its value from before the loss; that value decides
			// whether playback resumes when the network comes back.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (ConnectivityHelpers.isNetworkAvailable(context)) {
					// Network is available again. Resume playback if it was playing before.
					if (mWasVideoPreviouslyPlaying)
						initVideoPlayback(mCurrentVideoPosition);
				} else {
					// Network is not available anymore. Stop.
					stopTimer();

					// Store current position and pause video.
					mCurrentVideoPosition = mVideoView.getCurrentPosition();
					mVideoView.pause();
					
					mIsVideoPlaying = false;
				}
			}
		}
	};
}
