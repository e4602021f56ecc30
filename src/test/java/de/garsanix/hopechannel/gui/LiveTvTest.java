/*
 * Tests the live TV channel list, the live stream player, the plugin installer screen and the
 * connectivity receiver. The channel list is filled from a schedule loaded through the home
 * screen. A row click leads to the installer until a package named io.vov.vitamio is registered
 * with the shadow package manager, and to the player after that. The player and the receiver are
 * checked by sending phone and connectivity broadcasts and reading the VideoView's play state and
 * position.
 */
package de.garsanix.hopechannel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannel.receiver._ConnectivityReceiver;
import de.garsanix.hopechannelfree.R;

import io.vov.vitamio.widget.VideoView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LiveTvTest extends AppTestCase {

	/**
	 * populateItems makes the list create its row views, so getChildAt(0) returns the first row.
	 */
	private View firstRow(LiveStreamChannelsActivity channels) {
		ListView list = channels.getListView();
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	/**
	 * Registers a package under the plugin's name so that the app treats the plugin as installed.
	 */
	private void installPlugin() {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "io.vov.vitamio";
		shadowOf(app.getPackageManager()).installPackage(plugin);
	}

	@Test
	public void channelsWithAStreamShowWhatIsOnAndOpenInstallerOrPlayer() throws Exception {
		loadScheduleThroughHome();
		LiveStreamChannelsActivity channels = Robolectric.buildActivity(LiveStreamChannelsActivity.class).setup().get();
		// Only one channel of the served schedule has a stream, so the list has one row.
		assertEquals(1, channels.getListView().getCount());
		View row = firstRow(channels);
		// The row shows the broadcast that is on air now. With the served slots, that is the first
		// one before noon and the second one from noon on.
		String onAir = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? "News" : "New day";
		assertEquals(onAir, ((TextView) row.findViewById(R.id.txt_channelBroadcastSubtitle)).getText());

		// While the plugin is missing, a click starts the installer. Once the plugin is installed,
		// a click starts the player with the stream URL. Offline, a click shows the no-connection
		// alert.
		shadowOf(channels.getListView()).performItemClick(0);
		Intent installer = shadowOf(channels).getNextStartedActivity();
		assertEquals(VitamioInstallerActivity.class.getName(), installer.getComponent().getClassName());

		installPlugin();
		shadowOf(channels.getListView()).performItemClick(0);
		Intent player = shadowOf(channels).getNextStartedActivity();
		assertEquals(LiveStreamPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("http://live.example/one", player.getStringExtra("livestream_url"));

		setOnline(false);
		shadowOf(channels.getListView()).performItemClick(0);
		assertEquals(app.getString(R.string.txt_errNoConnectionTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void channelWithNothingOnAirShowsTheFallback() throws Exception {
		// The non-greedy pattern empties each channel's slot list up to its own closing brace, so
		// no broadcast is on air.
		writeData("schedule.json", SCHEDULE.replaceAll("'slots': \\[.*?\\]\\}", "'slots': []}"));
		loadScheduleThroughHome();
		LiveStreamChannelsActivity channels = Robolectric.buildActivity(LiveStreamChannelsActivity.class).setup().get();
		View row = firstRow(channels);
		assertEquals(app.getString(R.string.txt_noProgramInformation), ((TextView) row.findViewById(R.id.txt_channelBroadcastSubtitle)).getText());
		assertEquals(View.GONE, row.findViewById(R.id.txt_channelBroadcastTime).getVisibility());
	}

	@Test
	public void playerPlaysPausesOnCallsAndNetworkAndLeavesOnError() throws Exception {
		// The phone state permission is granted before setup, because the player reacts to the
		// call state broadcast below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent intent = new Intent(app, LiveStreamPlayerActivity.class).putExtra("livestream_url", "http://live.example/one")
				.putExtra("channel_name", "One");
		LiveStreamPlayerActivity player = Robolectric.buildActivity(LiveStreamPlayerActivity.class, intent).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.video_liveStreamPlayer);
		assertTrue(video.isPlaying());
		// The first VideoView log line shows which URL was passed to playback.
		assertTrue(ShadowLog.getLogsForTag("VideoView").get(0).msg.startsWith("playing http://live.example/one"));

		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback. Losing the network pauses it too, and getting the
		// network back resumes it.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		waitFor(() -> !video.isPlaying());

		setOnline(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !video.isPlaying());
		setOnline(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(video::isPlaying);

		// A playback error shows the error toast and closes the player.
		player.onError(null, 1, 0);
		assertEquals(app.getString(R.string.txt_errPlayingVideo), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void installerOpensThePluginsStorePage() {
		Intent intent = new Intent(app, VitamioInstallerActivity.class).putExtra("channel_name", "One");
		VitamioInstallerActivity installer = Robolectric.buildActivity(VitamioInstallerActivity.class, intent).setup().get();
		// The download button opens the plugin's store page and closes the installer.
		installer.findViewById(R.id.btn_downloadVitamio).performClick();
		assertEquals("market://details?id=io.vov.vitamio", shadowOf(installer).getNextStartedActivity().getDataString());
		assertTrue(installer.isFinishing());
	}

	@Test
	public void connectivityReceiverResumesAtTheKeptPosition() {
		VideoView video = new VideoView(app, null);
		video.setVideoPath("http://media.example/50.mp4");
		video.seekTo(30000);
		// The receiver is built directly around a VideoView at 30000 ms, so only the receiver's
		// own logic can move the position.
		_ConnectivityReceiver receiver = new _ConnectivityReceiver(video);
		// Without a loss first, the network being there moves nothing.
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(30000, video.getCurrentPosition());
		setOnline(false);
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After the loss the position is reset to 0, so a later reading of 30000 can only come
		// from the position the receiver kept.
		video.seekTo(0);
		assertFalse(video.isPlaying());

		setOnline(true);
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(30000, video.getCurrentPosition());
		assertTrue(video.isPlaying());
	}
}
