/*
 * Drives the preferences, about and alert screens under Robolectric and checks where each user
 * action lands: in AppSettings, in the cache folders, in the started intents or in the analytics
 * log. The checkboxes, the cache-delete confirmations and the list preferences are all read back
 * through AppSettings, so the preference keys and the stored settings must share one store. The
 * analytics test reads the lines that the EasyTracker stub logs, collected by hits().
 */
package de.garsanix.hopechannel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import de.garsanix.common.helpers.DialogHelpers;
import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannelfree.R;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class SettingsTest extends AppTestCase {

	/**
	 * Runs a preference whose click must first show an alert, then presses that alert's positive
	 * button. Idling the main looper runs what the press posted, so the latest dialog is the one
	 * that work shows; the method returns once that dialog has closed.
	 */
	private void confirm(PreferencesActivity settings, String key) throws Exception {
		Preference preference = settings.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	/**
	 * Creates an empty file with a fixed name in the given subfolder of the external cache, so a
	 * delete action has something to remove. mkdirs makes any missing parent folders, and its
	 * result is not checked.
	 */
	private File cachedImage(String folder) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/de.garsanix.hopechannelfree/cache/" + folder);
		dir.mkdirs();
		File image = new File(dir, "991231_123");
		image.createNewFile();
		return image;
	}

	@Test
	public void settingsSelectChannelsDeleteImagesAndStoreTheChoices() throws Exception {
		// The schedule is loaded first so that the channels category holds one checkbox per
		// channel; the data here gives two.
		loadScheduleThroughHome();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		PreferenceCategory channels = (PreferenceCategory) settings.findPreference("pref_categoryChannels");
		assertEquals(2, channels.getPreferenceCount());
		CheckBoxPreference two = (CheckBoxPreference) channels.getPreference(1);
		assertEquals("Two", two.getTitle());
		assertTrue(two.isChecked());
		// Unchecking "Two" must be stored at once, which leaves only channel 1 selected.
		two.setChecked(false);
		assertEquals(Arrays.asList(1L), AppSettings.getSelectedChannels(app));

		File scheduleImage = cachedImage("schedule");
		// The delete must remove the image file and also clear the schedule start date and channel
		// 1's end date.
		confirm(settings, "pref_deleteScheduleCache");
		assertFalse(scheduleImage.exists());
		assertNull(AppSettings.getScheduleStartDate(app));
		assertNull(AppSettings.getScheduleEndDate(app, 1));

		File libraryImage = cachedImage("medialibrary");
		// Both dates are set first, so the nulls read afterwards show that the delete cleared
		// them.
		AppSettings.setVodLibrariesLoadingDate(app, Calendar.getInstance());
		AppSettings.setVodShowsLoadingDate(app, 1, Calendar.getInstance());
		confirm(settings, "pref_deleteMediaLibraryCache");
		assertFalse(libraryImage.exists());
		assertNull(AppSettings.getVodLibrariesLoadingDate(app));
		assertNull(AppSettings.getVodShowsLoadingDate(app, 1));

		((CheckBoxPreference) settings.findPreference("pref_enableAnalytics")).setChecked(false);
		// The list values are strings, so "2" and "7" must come back from AppSettings as the ints
		// 2 and 7.
		assertFalse(AppSettings.getEnableAnalytics(app));
		((ListPreference) settings.findPreference("pref_mediaLibraryPlayer")).setValue("2");
		assertEquals(2, AppSettings.getVodPlayerType(app));
		((ListPreference) settings.findPreference("pref_scheduleNumberOfDays")).setValue("7");
		assertEquals(7, AppSettings.getScheduleNumberOfDays(app));
	}

	@Test
	public void aboutOpensTheSupportAndStorePages() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.btn_aboutSupport).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
		about.findViewById(R.id.btn_aboutDonate).performClick();
		assertEquals("market://details?id=de.garsanix.hopechannelfree", shadowOf(about).getNextStartedActivity().getDataString());
	}

	/**
	 * Joins the messages logged under the EasyTracker tag, one per line, so a test can search
	 * every hit made since the last ShadowLog.clear().
	 */
	private String hits() {
		StringBuilder hits = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) hits.append(item.msg).append('\n');
		return hits.toString();
	}

	@Test
	public void analyticsTracksScreensEventsAndErrorsOnlyWhileEnabled() {
		Intent intent = new Intent(app, BroadcastListActivity.class).putExtra("channel_id", 1L).putExtra("channel_name", "One");
		setOnline(false);
		// The activity is only created here, so the event and the error are tracked before start()
		// adds the screen view.
		ActivityController<BroadcastListActivity> controller = Robolectric.buildActivity(BroadcastListActivity.class, intent).create();
		controller.get().trackEvent("player", "play", "One", 1L);
		controller.get().trackError(new IllegalStateException("broken"));
		controller.start();
		String hits = hits();
		assertTrue(hits, hits.contains("&ea=play"));
		assertTrue(hits, hits.contains("&exd=IllegalStateException"));
		// EasyTracker logs its fields from a TreeMap, so the keys come sorted: &cd, then &cd1, and
		// later &t. (?s) lets the outer .* cross lines, while [^\n]* keeps all three fields in one
		// hit.
		assertTrue(hits, hits.matches("(?s).*&cd=TV Schedule: Broadcast List, &cd1=One, [^\n]*&t=appview.*"));

		ShadowLog.clear();
		// commit() writes the disabled flag before the next activity is built; with it, nothing at
		// all may be logged.
		app.getSharedPreferences("hopechannel_preferences", 0).edit().putBoolean("pref_enableAnalytics", false).commit();
		BroadcastListActivity quiet = Robolectric.buildActivity(BroadcastListActivity.class, intent).setup().get();
		quiet.trackEvent("player", "play", "One", 1L);
		assertEquals("", hits());
	}

	@Test
	public void alertHelperShowsTheStringResources() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The helper takes resource ids, so the message and the button label shown must be the
		// resolved strings.
		DialogHelpers.ShowAlertDialog(about, R.string.txt_errNoConnectionTitle, R.string.txt_errNoConnectionMessage, R.string.btn_ok);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.txt_errNoConnectionMessage), shadowOf(alert).getMessage());
		assertEquals(app.getString(R.string.btn_ok), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}
}
