// Stand-in for the player plug-in's MediaPlayer (io.vov.vitamio): a renderer, so it plays
// nothing; it carries the listener types that the player screens implement.
package io.vov.vitamio;

public class MediaPlayer {

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	/**
	 * Empty here; the plug-in's player frees its native resources.
	 */
	public void release() {
	}
}
