/*
 * Starts MainActivity against the served data and checks the startup work. The ad is fetched and
 * stored, the database is created at version 5, and files from earlier days leave the cache. After
 * the countdown, the action bar leads on to HomeActivity. Offline, the stored ad is shown instead,
 * and an empty ad list leaves the ad image without a tag.
 */
package de.garsanix.hopechannel.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.db.DatabaseHelper;
import de.garsanix.hopechannelfree.R;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends AppTestCase {

	@Test
	public void startUpLoadsTheAdCountsDownAndContinuesToHome() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Each name starts with the day from the one Calendar argument as six digits, two each for
		// year, month and day. Startup must delete yesterday's file and keep today's.
		File yesterdaysImage = new File(app.getCacheDir(), String.format("%1$ty%1$tm%1$td_old", yesterday));
		File todaysImage = new File(app.getCacheDir(), String.format("%1$ty%1$tm%1$td_new", Calendar.getInstance()));
		yesterdaysImage.createNewFile();
		todaysImage.createNewFile();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		waitFor(() -> AppSettings.getAdUrl(app).equals("http://ads.example/en"));
		assertEquals("http://images.example/ad.png", AppSettings.getAdImageUrl(app));
		assertEquals(5, AppSettings.getInstalledDatabaseVersion(app));
		// The version is checked both as recorded in the settings and in the database file itself.
		assertEquals(5, new DatabaseHelper(app).getReadableDatabase().getVersion());

		// Advances the main looper's clock five seconds so the countdown can finish and show the
		// ready text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(app.getString(R.string.txt_appReady), ((TextView) activity.findViewById(R.id.txt_loadingApp)).getText().toString());

		LinearLayout actions = (LinearLayout) activity.findViewById(R.id.actionbar_actions);
		assertFalse(yesterdaysImage.exists());
		assertTrue(todaysImage.exists());
		actions.getChildAt(0).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.img_ad).performClick();
		Intent ad = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://ads.example/en", ad.getDataString());
	}

	@Test
	public void offlineStartUsesTheStoredAdAndAFailedLoadShowsNone() throws Exception {
		AppSettings.setAdImageUrl(app, "http://images.example/stored.png");
		AppSettings.setAdUrl(app, "http://ads.example/stored");
		setOnline(false);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> "http://ads.example/stored".equals(offline.findViewById(R.id.img_ad).getTag(R.string.TAG_AD_URL)));
		assertEquals("http://images.example/stored.png", offline.findViewById(R.id.img_ad).getTag());

		setOnline(true);
		// With an empty list, the web service answers the ad request with 404, so no ad can load.
		writeData("ads.json", "{'ads': []}");
		MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> ((LinearLayout) online.findViewById(R.id.actionbar_actions)).getChildCount() == 1);
		// getNextStartedActivity returns the oldest started intent, so the market assertion also
		// shows that clicking the ad started nothing.
		online.findViewById(R.id.img_ad).performClick();
		online.findViewById(R.id.img_googlePlay).performClick();
		assertEquals("market://details?id=de.garsanix.hopechannel", shadowOf(online).getNextStartedActivity().getDataString());
		assertFalse(online.findViewById(R.id.img_ad).getTag() != null);
	}
}
