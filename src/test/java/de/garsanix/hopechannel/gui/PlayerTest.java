/*
 * Tests the two episode players: the plugin-based VodPlayerVitamioActivity and the platform
 * VideoView-based VodPlayerActivity. episode builds an explicit intent with the media URL and the
 * titles that both players read. The tests drive each player through lifecycle calls, phone and
 * connectivity broadcasts and the VideoView listeners. They check the play state, the position,
 * the placeholder and whether the player finishes.
 */
package de.garsanix.hopechannel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannelfree.R;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class PlayerTest extends AppTestCase {

	/**
	 * setClassName fixes the target component, so the same extras work for either player.
	 */
	private static Intent episode(Class<?> player, String media) {
		return new Intent().setClassName("de.garsanix.hopechannelfree", player.getName()).putExtra("media_url", media)
				.putExtra("library_name", "Talks").putExtra("show_title", "Health").putExtra("mediastory_title", "Food");
	}

	@Test
	public void pluginPlayerPlaysAudioWithPlaceholderAndKeepsThePosition() throws Exception {
		// The phone state permission is granted before setup, because the player reacts to the
		// call state broadcast below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityController<VodPlayerVitamioActivity> controller = Robolectric.buildActivity(VodPlayerVitamioActivity.class,
				episode(VodPlayerVitamioActivity.class, "http://media.example/51.mp3")).setup();
		VodPlayerVitamioActivity player = controller.get();
		VideoView video = (VideoView) player.findViewById(R.id.video_vodPlayer);
		assertTrue(video.isPlaying());
		// An mp3 shows the radio placeholder. Its on-air text puts a heading, the show title and
		// the episode title on separate lines.
		assertEquals(View.VISIBLE, player.findViewById(R.id.img_radioPlaceholderImage).getVisibility());
		assertEquals("On air\nHealth\nFood", ((TextView) player.findViewById(R.id.txt_radioOnAirText)).getText());

		// Seeking to 0 while paused overwrites the position, so reading 40000 after resume proves
		// the player kept the position at pause.
		video.seekTo(40000);
		controller.pause();
		video.seekTo(0);
		controller.resume();
		assertEquals(40000, video.getCurrentPosition());
		assertTrue(video.isPlaying());

		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		waitFor(() -> !video.isPlaying());
		// A call pauses playback. A network loss and return then resumes it at 40000, even though
		// the position was set to 0 in between.
		setOnline(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		video.seekTo(0);
		setOnline(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(video::isPlaying);
		assertEquals(40000, video.getCurrentPosition());
	}

	/** The framework then skips onStart and onResume, which need the video view. */
	@Test
	public void playersWithoutAnEpisodeLeaveInOnCreate() {
		assertTrue(Robolectric.buildActivity(VodPlayerActivity.class).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(VodPlayerVitamioActivity.class).create().get().isFinishing());
	}

	@Test
	public void nativePlayerPlaysTheMediaUrlAndClosesOnCompletion() {
		VodPlayerActivity player = Robolectric.buildActivity(VodPlayerActivity.class,
				episode(VodPlayerActivity.class, "http://media.example/50.mp4")).setup().get();
		// The platform player is read through ShadowVideoView, which records the video path and
		// the state last requested.
		ShadowVideoView video = shadowOf((android.widget.VideoView) player.findViewById(R.id.video_vodPlayer));
		assertEquals("http://media.example/50.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(View.GONE, player.findViewById(R.id.img_radioPlaceholderImage).getVisibility());
		// Only the prepared callback hides the loading spinner.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.progress_vodVideoLoading).getVisibility());

		// Completion finishes the screen. The error listener returns true, which tells the
		// platform that the error was handled.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
		assertTrue(video.getOnErrorListener().onError(null, 1, 0));
	}
}
