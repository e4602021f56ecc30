/*
 * Drives HomeActivity under Robolectric against the test data service from AppTestCase. Launching
 * the screen starts a schedule load behind a progress dialog. Each test waits for that dialog to
 * hide before checking what the load stored in AppSettings. Button and menu clicks are checked by
 * the next activity the shadow records. The online state, held requests and a stopped service
 * steer the load into its delay and failure paths.
 */
package de.garsanix.hopechannel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.CheckBoxPreference;

import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.utils.DateTimeUtils;
import de.garsanix.hopechannel.utils.ScheduleManager;
import de.garsanix.hopechannelfree.R;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestCase {

	/**
	 * Each call takes one recorded start from the shadow's queue. So every click must be followed
	 * by exactly one check, in the same order.
	 */
	private void assertStarts(HomeActivity home, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeLoadsTheScheduleOnceAndOpensTheScreens() throws Exception {
		// Two days are set before launch so that the end date of the first load can be checked
		// against that length.
		AppSettings.setScheduleNumberOfDays(app, 2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());

		assertFalse(ScheduleManager.isScheduleOutOfDate(app));
		// After a first load, both channels of the served schedule are selected.
		assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), new HashSet<>(AppSettings.getSelectedChannels(app)));
		// The end date must fall after today plus one day and before today plus two days, that is,
		// within the second of the two days.
		Calendar end = DateTimeUtils.getDateToday();
		end.add(Calendar.DAY_OF_YEAR, 1);
		assertTrue(AppSettings.getScheduleEndDate(app, 2).after(end));
		end.add(Calendar.DAY_OF_YEAR, 1);
		assertTrue(AppSettings.getScheduleEndDate(app, 2).before(end));

		home.findViewById(R.id.btn_liveTv).performClick();
		assertStarts(home, LiveStreamChannelsActivity.class);
		home.findViewById(R.id.btn_mediaLibrary).performClick();
		assertStarts(home, VodLibrariesActivity.class);
		home.findViewById(R.id.btn_tvSchedule).performClick();
		assertStarts(home, BroadcastChannelsActivity.class);
		shadowOf(home).clickMenuItem(R.id.menu_editSettings);
		assertStarts(home, PreferencesActivity.class);
		shadowOf(home).clickMenuItem(R.id.menu_aboutApp);
		assertStarts(home, AboutActivity.class);

		// Offline, a schedule refresh ends in the no-connection alert.
		setOnline(false);
		shadowOf(home).clickMenuItem(R.id.menu_refreshSchedule);
		assertEquals(app.getString(R.string.txt_errNoConnectionTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		home.onBackPressed();
		assertFalse(home.isFinishing());
	}

	@Test
	public void returningDuringALoadStartsNoSecondOne() throws Exception {
		// The socket from holdRequests stays open across the lifecycle round trip, so the first
		// load is still running when the screen comes back.
		ServerSocket hold = holdRequests();
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		controller.pause().stop().restart().start().resume();
		// The latest dialog is still the first one, which shows that resuming opened no second
		// progress dialog for a new load.
		assertSame(progress, ShadowDialog.getLatestDialog());
		hold.close();
		waitFor(() -> !progress.isShowing());
	}

	/**
	 * Builds a fresh PreferencesActivity on each call, so the checkbox it returns reflects what is
	 * stored at that moment.
	 */
	private CheckBoxPreference channelSetting(long channelId) {
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		return (CheckBoxPreference) settings.findPreference("pref_displayChannel" + channelId);
	}

	@Test
	public void refreshKeepsUntickedChannelsSelectsNewOnesAndAFailedLoadAlerts() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// Channel 2 is unticked, and a third channel with uid 3 is appended to the served schedule
		// before the refresh.
		channelSetting(2).setChecked(false);
		writeData("schedule.json", SCHEDULE.replace("]}]}", "]}, {'uid': 3, 'title': 'Three'}]}"));

		shadowOf(home).clickMenuItem(R.id.menu_refreshSchedule);
		Dialog reload = ShadowDialog.getLatestDialog();
		waitFor(() -> !reload.isShowing());
		// The refresh must not re-tick a channel that was turned off, while the new channel 3
		// starts ticked.
		assertFalse(channelSetting(2).isChecked());
		assertTrue(channelSetting(3).isChecked());
		assertEquals(new HashSet<>(Arrays.asList(1L, 3L)), new HashSet<>(AppSettings.getSelectedChannels(app)));

		// With the service stopped, the next refresh fails, and that must end in the schedule
		// update error alert.
		service.stop();
		shadowOf(home).clickMenuItem(R.id.menu_refreshSchedule);
		Dialog refresh = ShadowDialog.getLatestDialog();
		waitFor(() -> !refresh.isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.txt_errUpdatingScheduleTitle), shadowOf(alert).getTitle());
	}
}
