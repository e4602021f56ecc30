/*
 * Plays one live stream in a Vitamio VideoView, taking the URL and channel name from the extras
 * set by LiveStreamChannelsActivity. onCreate wires the view and starts playback through
 * initVideoPlayback, which also starts a Handler-driven runnable that keeps sampling whether the
 * view is playing or buffering into mWasVideoPreviouslyPlaying. A broadcast receiver, registered
 * in onResume and unregistered in onPause, pauses on a ringing call, pauses and stops sampling
 * when the network drops, and calls initVideoPlayback again when it returns if the last sample
 * showed playback. mIsVideoPlaying and mIsTimerRunning keep repeated start calls from starting
 * playback or the runnable twice.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import de.garsanix.common.helpers.ConnectivityHelpers;
import de.garsanix.hopechannelfree.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class LiveStreamPlayerActivity
        extends BaseActivity
        implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    private LiveStreamPlayerBroadcastReceiver mBroadcastReceiver;
    private VideoView mVideoView;
    private ProgressBar mVideoProgressBar;
    /**
     * Passed unchanged to setVideoLayout on every configuration change; nothing in this class
     * modifies it.
     */
    private int mLayout = 1;
    private boolean mIsTimerRunning = false;
    private boolean mIsVideoPlaying = false;
    private Handler mTimerHandler = new Handler();

    /**
     * Whenever we leave this activity, either by temporarily switching to another activity
     * or by pressing the home button, we want to resume the last video playback state.
     * This is done by analyzing the last video playback state and storing it here.
     */
    private boolean mWasVideoPreviouslyPlaying = true;

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        setContentView(R.layout.activity_livestream_player);

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is set up: the view fields stay null and no playback starts.
        if (extras != null) {

            String livestreamUrl = extras.getString("livestream_url");
            String channelName = extras.getString("channel_name");

            try {

                mVideoProgressBar = (ProgressBar) findViewById(R.id.progress_liveStreamVideoLoading);
                mVideoView = (VideoView) findViewById(R.id.video_liveStreamPlayer);

                mVideoView.setVideoPath(livestreamUrl);
                mVideoView.setMediaController(new MediaController(this));

                mVideoView.setOnBufferingUpdateListener(this);
                mVideoView.setOnPreparedListener(this);
                mVideoView.setOnErrorListener(this);

                initVideoPlayback();

                // Records the channel name under tracking dimension 1 for this screen.
                setTrackingDimension("Live TV: Livestream (Vitamio)", 1, channelName);

            }
            catch (Exception ex) {
                Toast.makeText(this, getResources().getText(R.string.txt_errPlayingVideo), Toast.LENGTH_LONG).show();

                // Track an exception
                trackError(ex);

                // Go back to the list of channels
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        stopTimer();
        // Cleared so that the next initVideoPlayback call, made by the receiver on a connectivity
        // change, is not skipped by its guard.
        mIsVideoPlaying = false;

        unregisterReceiver(mBroadcastReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // A fresh receiver is created on each resume and paired with the unregisterReceiver call
        // in onPause.
        mBroadcastReceiver = new LiveStreamPlayerBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mBroadcastReceiver, intentFilter);

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (mVideoView != null) {
            // Reapplies the stored layout mode, with aspect ratio argument 0, after rotation or
            // another configuration change.
            mVideoView.setVideoLayout(mLayout, 0);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Hides the loading indicator and starts playback once the stream is prepared; the
        // analyzer also hides it as soon as isPlaying reports true.
        mVideoProgressBar.setVisibility(View.GONE);
        mVideoView.start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int progress) {
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int framework_err, int impl_err) {
        Toast.makeText(this, getResources().getText(R.string.txt_errPlayingVideo), Toast.LENGTH_LONG).show();

        // Go back to the list of channels
        super.onBackPressed();

        return false;
    }

    // BEGIN private members

    /**
     * Starts the video playback (if it isn't already running) and the playback analyzer timer.
     */
    private void initVideoPlayback() {
        if (mIsVideoPlaying == false) {
            mIsVideoPlaying = true;
            mVideoView.requestFocus();
            startTimer();

            // mWasVideoPreviouslyPlaying starts as true, so the first call from onCreate starts
            // playback; later calls start it only if the last analyzer sample saw playing or
            // buffering.
            if (mWasVideoPreviouslyPlaying == true) {
                mVideoView.start();
            }
        }
    }

    /**
     * The Timer holds a Handler that analyzes the buffering state of the video every 750 milliseconds.
     */
    private void startTimer() {
        if (mIsTimerRunning == false) {
            mIsTimerRunning = true;
            // The first sample runs after 10 ms; after that run() reposts itself every 750 ms
            // until stopTimer removes it.
            mTimerHandler.postDelayed(videoPlaybackAnalyzer, 10);
        }
    }

    private void stopTimer() {
        if (mIsTimerRunning == true) {
            mIsTimerRunning = false;
            // Removes any pending run so the analyzer stops overwriting
            // mWasVideoPreviouslyPlaying.
            mTimerHandler.removeCallbacks(videoPlaybackAnalyzer);
        }
    }

    /**
     * Periodically records whether the video is playing or buffering
     * and hides the loading indicator once playback has started.
     */
    private Runnable videoPlaybackAnalyzer = new Runnable() {

        @Override
        public void run() {

            // False only when the view reports neither buffering nor playing.
            mWasVideoPreviouslyPlaying = (mVideoView.isBuffering() == true || mVideoView.isPlaying() == true);

            if (mVideoView.isPlaying() == true && mVideoProgressBar.getVisibility() == View.VISIBLE) {
                mVideoProgressBar.setVisibility(View.GONE);
            }

            mTimerHandler.postDelayed(this, 750);
        }
    };

    // END private members

    private class LiveStreamPlayerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The two action checks are independent ifs; each intent matches at most one of them.
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) == true) {
                TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                switch (telephony.getCallState()) {
                    // Only the ringing state is handled; the timer keeps running, so later samples
                    // record whatever state the view reports after the pause.
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Pause the media stream if necessary
                        mVideoView.pause();
                        mIsVideoPlaying = false;
                        break;
                }
            }

            // Did we receive an intent that resets the connectivity?
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) == true) {

                if (ConnectivityHelpers.isNetworkAvailable(context) == true) {
                    if (mWasVideoPreviouslyPlaying == true) {
                        initVideoPlayback();
                    }
                }
                else {
                    // The timer is stopped before pausing so the last sample taken while online is
                    // kept; when the network returns, playback restarts only if that sample showed
                    // playing or buffering.
                    stopTimer();
                    mVideoView.pause();
                    mIsVideoPlaying = false;
                }
            }
        }
    }
}
