/*
 * Tests the media library screens, from the library list through shows and episodes to the episode
 * detail, against the served test data. open starts a screen with the given extras and waits for
 * any progress dialog to hide, so the list is filled when it returns. list and clickRow lay out
 * the rows and read the activity that a row click starts. Some tests preload libraries, shows or
 * episodes through VodManager so a screen can work from stored rows. Offline mode, a stopped
 * service and held requests cover the hint, error and cancel paths.
 */
package de.garsanix.hopechannel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.utils.VodManager;
import de.garsanix.hopechannelfree.R;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MediaLibraryTest extends AppTestCase {

	/**
	 * setClass changes the passed Intent itself, so a caller that reuses one Intent gets it
	 * retargeted each time. If the latest dialog has already closed, the wait condition already
	 * holds.
	 */
	private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent extras) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(screen, extras.setClass(app, screen)).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		if (progress != null) waitFor(() -> !progress.isShowing());
		return controller;
	}

	/**
	 * Every screen passed in must be a ListActivity. populateItems builds the row views that text
	 * and getChildAt read.
	 */
	private ListView list(Activity screen) {
		ListView list = ((android.app.ListActivity) screen).getListView();
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each call consumes the one activity start that the click recorded.
	 */
	private Intent clickRow(Activity screen, int position) {
		shadowOf(list(screen)).performItemClick(position);
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Builds the extras for the episode detail screen. In the tests below, position 0 is an open
	 * episode and position 1 a locked one.
	 */
	private Intent episode(long id, int position, String media) {
		return new Intent().putExtra("mediastory_id", id).putExtra("list_item_position", position).putExtra("media_url", media)
				.putExtra("library_name", "Talks").putExtra("show_title", "Health");
	}

	@Test
	public void librariesDownloadOnceAndOpenTheirShows() throws Exception {
		// After the first download the libraries count as up to date. Rows follow the served
		// order, with Music first and Talks, library 1, second.
		VodLibrariesActivity libraries = open(VodLibrariesActivity.class, new Intent()).get();
		assertEquals(VodManager.LibrariesStatus.UP_TO_DATE, VodManager.getLibrariesStatus(app));
		assertEquals("Music", text(list(libraries).getChildAt(0), R.id.txt_libraryTitle));
		Intent shows = clickRow(libraries, 1);
		assertEquals(1L, shows.getLongExtra("library_id", 0));
		assertEquals("Talks", shows.getStringExtra("library_name"));
	}

	@Test
	public void librariesOfflineHintWhenNothingIsStoredAndStoredRowsWhenOutOfDate() throws Exception {
		// Offline with nothing stored, the empty view shows the hint to connect.
		setOnline(false);
		VodLibrariesActivity libraries = open(VodLibrariesActivity.class, new Intent()).get();
		assertEquals(app.getString(R.string.txt_connectToLoadLibraries), ((TextView) libraries.findViewById(android.R.id.empty)).getText());

		// Stored libraries with a loading date of yesterday count as out of date. The reopened
		// screen still lists the 2 stored rows while offline.
		VodManager.loadLibrariesFromWeb(app, true);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		AppSettings.setVodLibrariesLoadingDate(app, yesterday);
		assertEquals(VodManager.LibrariesStatus.OUT_OF_DATE, VodManager.getLibrariesStatus(app));
		assertEquals(2, list(open(VodLibrariesActivity.class, new Intent()).get()).getCount());
	}

	@Test
	public void screensDestroyedDuringADownloadCloseTheirDialog() throws Exception {
		ServerSocket hold = holdRequests();
		// One Intent carries the ids that every screen below needs, so each screen finds its own
		// key; setClass retargets it on each pass.
		Intent extras = new Intent().putExtra("library_id", 1L).putExtra("show_id", 5L).putExtra("channel_id", 1L);
		for (Class<? extends Activity> screen : List.of(VodLibrariesActivity.class, VodShowsActivity.class,
				VodMediaStoriesActivity.class, BroadcastListActivity.class)) {
			// Requests are held, so each screen is still loading, with its dialog shown, when it
			// is destroyed. Destroying the screen must dismiss that dialog.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, extras.setClass(app, screen)).setup();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			controller.pause().stop().destroy();
			assertFalse(progress.isShowing());
		}
		hold.close();
	}

	@Test
	public void showsListWithThumbnailsAndReturnToTheLastOpened() throws Exception {
		VodManager.loadLibrariesFromWeb(app, true);
		Intent extras = new Intent().putExtra("library_id", 1L).putExtra("library_name", "Talks");
		ActivityController<VodShowsActivity> controller = open(VodShowsActivity.class, extras);
		VodShowsActivity shows = controller.get();
		ListView list = list(shows);
		assertEquals("Art", text(list.getChildAt(0), R.id.txt_showTitle));
		// A show without a thumbnail leaves the image tag null. The other show's tag holds the URL
		// of the image to load.
		assertNull(list.getChildAt(0).findViewById(R.id.img_showImage).getTag());
		assertEquals("http://images.example/vod/android_st5.jpg", list.getChildAt(1).findViewById(R.id.img_showImage).getTag());

		Intent episodes = clickRow(shows, 1);
		assertEquals(5L, episodes.getLongExtra("show_id", 0));
		assertEquals("Health", episodes.getStringExtra("show_title"));
		// After a round trip through the lifecycle, the list selects the row of the show that was
		// opened last.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, shows.getListView().getSelectedItemPosition());
	}

	@Test
	public void showsFailedLoadToastsAndOfflineHints() throws Exception {
		// With the service stopped, the shows screen shows a load error toast. Offline, the shows
		// and episodes screens show their connect hints in the empty view.
		service.stop();
		open(VodShowsActivity.class, new Intent().putExtra("library_id", 1L));
		assertEquals(app.getString(R.string.txt_errLoadingShows), ShadowToast.getTextOfLatestToast());
		setOnline(false);
		VodShowsActivity shows = open(VodShowsActivity.class, new Intent().putExtra("library_id", 1L)).get();
		assertEquals(app.getString(R.string.txt_connectToLoadShows), ((TextView) shows.findViewById(android.R.id.empty)).getText());
		VodMediaStoriesActivity episodes = open(VodMediaStoriesActivity.class, new Intent().putExtra("show_id", 5L)).get();
		assertEquals(app.getString(R.string.txt_connectToLoadMediaStories), ((TextView) episodes.findViewById(android.R.id.empty)).getText());
	}

	@Test
	public void episodesNewestFirstWithAllButTheFirstLocked() throws Exception {
		// Libraries and shows are stored first, so the episode list can find its show and use the
		// show's thumbnail.
		VodManager.loadLibrariesFromWeb(app, true);
		VodManager.loadShowsFromWeb(app, 1, true);
		Intent extras = new Intent().putExtra("library_id", 1L).putExtra("library_name", "Talks").putExtra("show_id", 5L)
				.putExtra("show_title", "Health");
		VodMediaStoriesActivity episodes = open(VodMediaStoriesActivity.class, extras).get();
		ListView list = list(episodes);
		// Episodes come newest first. Only the first row is unlocked, and every later row shows
		// the lock icon.
		assertEquals("Sleep", text(list.getChildAt(0), R.id.txt_mediaStoryTitle));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_mediaStoryLockIcon).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.img_mediaStoryLockIcon).getVisibility());
		// Without its own thumbnail an episode shows the show's.
		assertEquals("http://images.example/vod/android_st5.jpg", list.getChildAt(0).findViewById(R.id.img_mediaStoryImage).getTag());

		// The detail intent carries the episode id, its list position and its media URL.
		Intent detail = clickRow(episodes, 1);
		assertEquals(51L, detail.getLongExtra("mediastory_id", 0));
		assertEquals(1, detail.getIntExtra("list_item_position", 0));
		assertEquals("http://media.example/51.mp3", detail.getStringExtra("media_url"));
	}

	@Test
	public void lockedEpisodeOffersThePaidApp() throws Exception {
		// Episode 51 at position 1 is locked, so its detail shows the lock icon and an image click
		// offers the paid app.
		VodManager.loadMediaStoriesFromWeb(app, 1, 5, true);
		VodMediaStoryDetailActivity detail = open(VodMediaStoryDetailActivity.class, episode(51, 1, "http://media.example/51.mp3")).get();
		assertEquals(R.drawable.img_vod_mediastory_lock, shadowOf(((android.widget.ImageView)
				detail.findViewById(R.id.img_mediaStoryDetailImageIcon)).getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.img_mediaStoryDetailImage).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.txt_purchasePaidVersionTitle), shadowOf(offer).getTitle());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work still queued from the button click before the
		// started activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("market://details?id=de.garsanix.hopechannel", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void openEpisodeSharesAndPlaysInTheChosenPlayer() throws Exception {
		VodManager.loadLibrariesFromWeb(app, true);
		VodManager.loadShowsFromWeb(app, 1, true);
		VodManager.loadMediaStoriesFromWeb(app, 1, 5, true);
		// Episode 50 at position 0 is open. With libraries, shows and episodes stored, the detail
		// shows the title, the language and the image.
		VodMediaStoryDetailActivity detail = open(VodMediaStoryDetailActivity.class, episode(50, 0, "http://media.example/50.mp4")).get();
		assertEquals("Sleep", ((TextView) detail.findViewById(R.id.txt_mediaStoryDetailTitle)).getText());
		assertEquals("Language: English", ((TextView) detail.findViewById(R.id.txt_mediaStoryDetailLanguage)).getText());
		assertEquals("http://images.example/vod/android_m50.jpg", detail.findViewById(R.id.img_mediaStoryDetailImage).getTag());

		((android.view.ViewGroup) detail.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		// The first action bar action shares the episode. The started activity wraps the share
		// intent in EXTRA_INTENT, and that intent carries the episode's web URL.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://vod.example/s/5/e/50", share.getStringExtra(Intent.EXTRA_TEXT));

		// The icon hands the media to another app, using ACTION_VIEW with the video/mp4 type.
		detail.findViewById(R.id.img_mediaStoryDetailImageIcon).performClick();
		Intent device = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, device.getAction());
		assertEquals("http://media.example/50.mp4", device.getDataString());
		assertEquals("video/mp4", device.getType());

		// Player setting 2 selects the plugin player. Without the plugin the installer opens; with
		// it, VodPlayerVitamioActivity receives the episode title.
		app.getSharedPreferences("hopechannel_preferences", 0).edit().putString("pref_mediaLibraryPlayer", "2").commit();
		detail.findViewById(R.id.img_mediaStoryDetailImage).performClick();
		assertEquals(VitamioInstallerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "io.vov.vitamio";
		shadowOf(app.getPackageManager()).installPackage(plugin);
		detail.findViewById(R.id.img_mediaStoryDetailImage).performClick();
		Intent player = shadowOf(detail).getNextStartedActivity();
		assertEquals(VodPlayerVitamioActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("Sleep", player.getStringExtra("mediastory_title"));

		// Offline, starting playback ends in the no-connection alert.
		setOnline(false);
		detail.findViewById(R.id.img_mediaStoryDetailImage).performClick();
		assertEquals(app.getString(R.string.txt_errNoConnectionTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
