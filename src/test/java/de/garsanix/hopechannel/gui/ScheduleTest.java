/*
 * Tests the TV schedule screens: the channel list, the per-day broadcast list with its paging and
 * on-demand download, and the broadcast detail. Each test first loads the schedule through the
 * home screen. broadcastId rebuilds the ids the served data is expected to carry from channel, day
 * and slot, so list items and intents can be matched by id. Which slot is on air depends on the
 * hour the test runs, split at noon.
 */
package de.garsanix.hopechannel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannel.adapter.BroadcastListCursorAdapter;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannelfree.R;

import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ScheduleTest extends AppTestCase {

	/**
	 * Packs channel, epoch day and slot into one number, assuming the epoch day stays below 100000
	 * and the slot below 100. For channel 1, epoch day 20000 and slot 1: (100000 + 20000) * 100 +
	 * 1 = 12000001.
	 */
	private static long broadcastId(long channel, int dayFromToday, int slot) {
		return (channel * 100000 + LocalDate.now().plusDays(dayFromToday).toEpochDay()) * 100 + slot;
	}

	/**
	 * Opens the broadcast list for the given channel, which starts on today as the tests below
	 * assume.
	 */
	private BroadcastListActivity openDay(long channel) {
		Intent intent = new Intent(app, BroadcastListActivity.class).putExtra("channel_id", channel).putExtra("channel_name", "One");
		return Robolectric.buildActivity(BroadcastListActivity.class, intent).setup().get();
	}

	@Test
	public void channelsListsTheSelectedOnesAndOpensTheirBroadcasts() throws Exception {
		loadScheduleThroughHome();
		// Unticking channel 2 in the stored preferences leaves only channel 1 in the list.
		app.getSharedPreferences("hopechannel_preferences", 0).edit().putBoolean("pref_displayChannel2", false).commit();

		BroadcastChannelsActivity channels = Robolectric.buildActivity(BroadcastChannelsActivity.class).setup().get();
		ListView list = channels.getListView();
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);

		Intent intent = shadowOf(channels).getNextStartedActivity();
		assertEquals(BroadcastListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("channel_id", -1));
		assertEquals("One", intent.getStringExtra("channel_name"));
	}

	@Test
	public void dayListMarksOnAirPagesDaysAndDownloadsPastTheRange() throws Exception {
		// With only one stored day, tomorrow falls outside the loaded range.
		AppSettings.setScheduleNumberOfDays(app, 1);
		loadScheduleThroughHome();
		BroadcastListActivity day = openDay(1);
		ListView list = day.getListView();
		BroadcastListCursorAdapter adapter = (BroadcastListCursorAdapter) list.getAdapter();
		// Today has two slots and the adapter marks the one on air. The previous-day button stays
		// hidden on today.
		assertEquals(2, adapter.getCount());
		int onAir = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 0 : 1;
		assertEquals(onAir, adapter.onAirPosition);
		assertEquals(broadcastId(1, 0, onAir), adapter.getItemId(onAir));
		assertEquals(View.GONE, day.findViewById(R.id.btn_broadcasts_prev).getVisibility());

		// Tomorrow lies past the one stored day: it is downloaded and becomes the end date.
		day.findViewById(R.id.btn_broadcasts_next).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// The adapter is fetched again after paging. On a day other than today, onAirPosition is
		// -1.
		adapter = (BroadcastListCursorAdapter) list.getAdapter();
		assertEquals(broadcastId(1, 1, 0), adapter.getItemId(0));
		assertEquals(-1, adapter.onAirPosition);
		assertEquals(View.VISIBLE, day.findViewById(R.id.btn_broadcasts_prev).getVisibility());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		assertTrue(AppSettings.getScheduleEndDate(app, 1).after(tomorrow));

		// Offline, the day after is not stored: an alert, and tomorrow stays.
		TextView date = (TextView) day.findViewById(R.id.txt_broadcastHeaderDate);
		// The header text is kept so that a later step can prove going back changed the shown
		// date.
		String shown = date.getText().toString();
		setOnline(false);
		day.findViewById(R.id.btn_broadcasts_next).performClick();
		assertEquals(app.getString(R.string.txt_errNoConnectionTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Paging back needs no download and shows today's first slot again.
		day.findViewById(R.id.btn_broadcasts_prev).performClick();
		assertEquals(broadcastId(1, 0, 0), list.getAdapter().getItemId(0));
		assertTrue(!shown.equals(date.getText().toString()));

		// The rows are laid out again before the click so that position 1 has a view. Its id is
		// today's second slot.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(day).getNextStartedActivity();
		assertEquals(broadcastId(1, 0, 1), detail.getLongExtra("broadcast_id", 0));
	}

	@Test
	public void detailShowsTheBroadcastAndSharesItsUrl() throws Exception {
		loadScheduleThroughHome();
		long id = broadcastId(1, 0, 1);
		// The detail is opened by a broadcast id and the channel name, here today's second slot on
		// channel 1.
		Intent intent = new Intent(app, BroadcastDetailActivity.class).putExtra("broadcast_id", id).putExtra("channel_name", "One");
		BroadcastDetailActivity detail = Robolectric.buildActivity(BroadcastDetailActivity.class, intent).setup().get();

		// The title joins the show and broadcast titles. The description joins two parts with a
		// blank line.
		assertEquals("Morning Hour: New day", ((TextView) detail.findViewById(R.id.txt_broadcastDetailTitle)).getText());
		assertEquals("Language: English", ((TextView) detail.findViewById(R.id.txt_broadcastDetailLanguage)).getText());
		assertEquals("Music.\n\nSongs.", ((TextView) detail.findViewById(R.id.txt_broadcastDetailDescription)).getText());
		assertTrue(((TextView) detail.findViewById(R.id.txt_broadcastDetailTime)).getText().toString().startsWith("Time: "));
		assertEquals("http://images.example/typo3temp/tx_amsbroadcast/android_m100.jpg",
				detail.findViewById(R.id.img_broadcastDetailImage).getTag());

		((android.view.ViewGroup) detail.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		// The first action bar action shares the broadcast. The wrapped intent's text is the
		// broadcast URL built from the id, and its subject puts the channel name in front.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(share);
		assertEquals("http://tv.example/b/" + id, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("One: Morning Hour: New day", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
