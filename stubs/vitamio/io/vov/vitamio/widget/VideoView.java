// Stand-in for the player plug-in's VideoView (io.vov.vitamio.widget): a renderer, so it draws
// and decodes nothing. It keeps the path, whether it plays and the position.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

	private String mPath;
	private boolean mPlaying;
	private long mPosition;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		mPath = path;
		mPosition = 0;
	}

	public void setMediaController(MediaController controller) {
	}

	/**
	 * These listeners are dropped, so no callback ever fires, unlike the plug-in's view.
	 */
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
	}

	public void start() {
		mPlaying = mPath != null;
		if (mPlaying) {
			Log.i("VideoView", "playing " + mPath + " from " + mPosition);
		}
	}

	public void pause() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public boolean isBuffering() {
		// Always false here, unlike the plug-in's view.
		return false;
	}

	public long getCurrentPosition() {
		return mPosition;
	}

	public void seekTo(long position) {
		mPosition = position;
	}

	public boolean canSeekForward() {
		return true;
	}

	public void setVideoLayout(int layout, float aspectRatio) {
	}
}
