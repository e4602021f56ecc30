package de.garsanix.hopechannel.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.hopechannelfree.R;

/**
 * Android native player for media stories of the on demand section
 * 
 */
public class VodPlayerActivity extends BaseActivity implements
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

  /** Broadcast receiver */
  private VodPlayerBroadcastReceiver mBroadcastReceiver;
  /** The video element of this view */
  private VideoView mVideoView;
  /** The video buffering progressbar */
  private ProgressBar mVideoProgressBar;
  /** The radio on-air icon */
  private LinearLayout mRadioPlaceholder;
  /** The radio on-air text */
  private TextView mRadioOnAirText;
  /** A flag indicating if a back button is pressed by the user */
  private boolean mIsBackButtonPressed = false;
  /** The current video of progress of the video player */
  private int mCurrentVideoPosition;
  /** The mediaplayer */
  private MediaPlayer mMediaPlayer;
  /** A flag indicating if the video is playing or not */
  private boolean mIsVideoPlaying = false;
  /** A flag indicating the status of the video playback */
  private boolean mWasVideoPreviouslyPlaying = true;

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os .Bundle)
   */
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // Set screen layout
    setContentView(R.layout.activity_vod_player_native);

    Log.i("VodPlayerActivity", "onCreate called");

    // Get the bundle data with media url and titles
    Bundle bundle = getIntent().getExtras();

    if (bundle != null) {
      // Get the media url
      String url = bundle.getString("media_url");

      try {
        mVideoProgressBar = (ProgressBar) findViewById(R.id.progress_vodVideoLoading);
        mVideoView = (VideoView) findViewById(R.id.video_vodPlayer);
        mVideoView.setVideoPath(url);

        // Check if we are playing a video or audio
        if (url.trim().toLowerCase().endsWith(".mp3")) {
          // show radio icons and radio station text
          mRadioPlaceholder = (LinearLayout) findViewById(R.id.img_radioPlaceholderImage);
          mRadioOnAirText = (TextView) findViewById(R.id.txt_radioOnAirText);
          mRadioPlaceholder.setVisibility(View.VISIBLE);
          // The audio text has three lines: the on-air label, the show title and the story title.
          mRadioOnAirText.setText(String.format("%s\n%s\n%s", getResources()
              .getString(R.string.txt_radioOnAirText),
              bundle.getString("show_title"),
              bundle.getString("mediastory_title")));
        }

        // Set the media controller buttons
        MediaController controller = new MediaController(this, true);
        controller.setMediaPlayer(mVideoView);
        controller.setAnchorView(mVideoView);
        // The controller is anchored to the video view so its buttons appear over the playback
        // area.
        mVideoView.setMediaController(controller);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);

        // Initialize the playback position
        mCurrentVideoPosition = 0;
      } catch (Exception e) {
        Toast.makeText(this, getResources().getText(R.string.txt_errPlayingVideo),
            Toast.LENGTH_LONG).show();
        // super.onBackPressed is called directly here, so mIsBackButtonPressed stays false on this
        // exit.
        super.onBackPressed();
      }
    } else {
      // Without extras there is nothing to play: leave before onResume needs the video view.
      finish();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    Log.i("VodPlayerActivity", "onResume called");
    // Register the PHONE and connectivity changes listener
    mBroadcastReceiver = new VodPlayerBroadcastReceiver();
    IntentFilter intentFilter = new IntentFilter();
    // The receiver is registered in every onResume and unregistered in every onPause, and these
    // calls must stay paired. Registering for CONNECTIVITY_ACTION delivers the current state at
    // once, which reaches initVideoPlayback again.
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    registerReceiver(mBroadcastReceiver, intentFilter);

    // Continue playback
    initVideoPlayback(mCurrentVideoPosition);

    // Continue main activity
    super.onResume();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    Log.i("VodPlayerActivity", "onPause called");
    // Save video state
    mIsVideoPlaying = false;
    if (!mIsBackButtonPressed) {
      // The position is kept only when the user is not leaving through back, because on back the
      // player is released.
      mCurrentVideoPosition = mVideoView.getCurrentPosition();
    }

    // Unregister the connectivity and phone state broadcast receiver
    unregisterReceiver(mBroadcastReceiver);

    // When the back button is pressed, release the player
    if (mIsBackButtonPressed) {
      // On any other pause the player is kept so playback can continue; onDestroy releases it in
      // every case.
      releasePlayer();
    }

    // Continue main activity
    super.onPause();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onStop()
   */
  @Override
  protected void onStop() {
    Log.i("VodPlayerActivity", "onStop called");
    // Continue main activity
    super.onStop();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    Log.i("VodPlayerActivity", "onDestroy called");
    // After activity exit, release player
    releasePlayer();

    // Continue main activity
    super.onDestroy();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed() {
    Log.i("VodPlayerActivity", "onBackPressed called");
    // The flag must be set before super, because super finishes the activity and onPause reads the
    // flag.
    mIsBackButtonPressed = true;
    super.onBackPressed();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onConfigurationChanged (android.content.res.Configuration)
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Release the media player and the video view
   */
  private void releasePlayer() {
    Log.i("VodPlayerActivity", "releasing player:");
    // Both fields are set to null after release, so a second call, from onPause and then
    // onDestroy, does nothing.
    if (mMediaPlayer != null) {
      Log.i("VodPlayerActivity", "- mediaplayer");
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
    if (mVideoView != null) {
      Log.i("VodPlayerActivity", "- videoview");
      mVideoView.stopPlayback();
      mVideoView = null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.media.MediaPlayer.OnPreparedListener #onPrepared(android.media.MediaPlayer)
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    Log.i("VodPlayerActivity", "onPrepared called");
    if (mMediaPlayer == null) {
      mMediaPlayer = mp;
    }
    mVideoProgressBar.setVisibility(View.GONE);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(android.media.MediaPlayer ,
   * int)
   */
  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    Log.i("VodPlayerActivity", "onBufferingUpdate: " + percent + "%");
    if (mVideoProgressBar.getVisibility() != View.VISIBLE && percent < 100) {
      mVideoProgressBar.setVisibility(View.VISIBLE);
    } else if (percent >= 100) {
      mVideoProgressBar.setVisibility(View.GONE);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.media.MediaPlayer
   * .OnCompletionListener#onCompletion(android.media.MediaPlayer)
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    // Closing through onBackPressed sets the back flag, so onPause releases the player.
    Log.i("VodPlayerActivity", "onCompletion called");

    // Close the VodPlayerActivity
    this.onBackPressed();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer,
   * int, int)
   */
  @Override
  public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
    Log.i("VodPlayerActivity", "onError called: framework_err " + framework_err
        + ", impl_err: " + impl_err);
    // Returning true marks the error as handled. Returning false would make MediaPlayer call the
    // completion listener, which closes this screen.
    return true;
  }

  /**
   * Broadcast receiver getting phone and internet connection change status to
   * start or stop the current video
   * 
   */
  private class VodPlayerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only a ringing call pauses playback. Off-hook and idle do nothing, so playback does not
        // resume on its own after the call.
        switch (telephony.getCallState()) {
          case TelephonyManager.CALL_STATE_RINGING:
            mCurrentVideoPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
            mIsVideoPlaying = false;
            break;

          case TelephonyManager.CALL_STATE_OFFHOOK:
            break;

          case TelephonyManager.CALL_STATE_IDLE:
            break;
        }
      }
      // A restart goes through initVideoPlayback, which does nothing while mIsVideoPlaying is
      // still true.
      if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        if (ConnectivityHelpers.isNetworkAvailable(context)) {
          // we have an internet connection
          Log.i("VodPlayerActivity", "online");
          // If the audio was playing before, restart the audio
          if (mWasVideoPreviouslyPlaying) {
            // Continue playback
            initVideoPlayback(mCurrentVideoPosition);
          }

        } else {
          // No network is available now. Remember the playing state and pause
          // the playback
          Log.i("VodPlayerActivity", "offline");
          // The position is saved before pausing so a later initVideoPlayback can seek back to it.
          mWasVideoPreviouslyPlaying = mVideoView.isPlaying();
          mCurrentVideoPosition = mVideoView.getCurrentPosition();
          mVideoView.pause();
          mIsVideoPlaying = false;
        }
      }
    }

  }

  /**
   * Continue video playback if paused
   * 
   * @param videoPosition
   *          The time position where to continue playing
   */
  private void initVideoPlayback(int videoPosition) {
    // This guard stops a second start when onResume and the connectivity broadcast both call this
    // method.
    if (!mIsVideoPlaying) {
      mIsVideoPlaying = true;
      mVideoView.requestFocus();
      // Seeking is attempted only when the stream reports it can seek forward.
      if (mVideoView.canSeekForward()) {
        // Playback never seeks backwards: if the view is already further on, that position wins
        // and is saved. For example, saved 30000 ms with the view at 45000 ms seeks to 45000 ms.
        if (mVideoView.getCurrentPosition() > videoPosition) {
          videoPosition = mVideoView.getCurrentPosition();
          mCurrentVideoPosition = videoPosition;
        }
        mVideoView.seekTo(videoPosition);
      }
      if (mWasVideoPreviouslyPlaying) {
        mVideoView.start();
      }
    }
  }
}
