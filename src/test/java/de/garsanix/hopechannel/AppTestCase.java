/*
 * Base class for the app tests. Before each test it writes the JSON files and an image into a
 * fresh temporary folder and starts WebService on that folder. It then routes the JVM's HTTP
 * traffic to WebService through the proxy properties, so every http URL the app fetches is
 * answered locally. Helpers let a test stall requests, fake the network state, load the schedule
 * through the home screen and run the main looper until a condition holds.
 */
package de.garsanix.hopechannel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebService;

/**
 * Runs the app under Robolectric against the web service stand-in, which serves the data that
 * the test writes; the JVM's proxy setting points the app's hosts at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Written with single quotes for readability, which writeData turns into double quotes.
	 * Channel 1's two 720 slots add up to channel 2's single slot of 1440, and story 101 names no
	 * show.
	 */
	protected static final String SCHEDULE = "{'languages': [{'uid': 1, 'name': 'English', 'iso_of_name': 'en'}],"
			+ " 'shows': [{'uid': 10, 'title': 'Morning Hour', 'description': 'Music.', 'image': 'http://images.example/show10.png'}],"
			+ " 'mediastories': [{'uid': 100, 'show': 10, 'language': 1, 'title': 'New day', 'description': 'Songs.', 'image': '1'},"
			+ " {'uid': 101, 'language': 1, 'title': 'News', 'description': 'The day.'}],"
			+ " 'channels': [{'uid': 1, 'title': 'One', 'description': 'Main', 'stream': 'http://live.example/one',"
			+ " 'broadcast_url': 'http://tv.example/b/%d', 'slots': [{'time': '00:00', 'length': 720, 'mediastory': 101},"
			+ " {'time': '12:00', 'length': 720, 'mediastory': 100}]},"
			+ " {'uid': 2, 'title': 'Two', 'description': 'Second', 'stream': '', 'broadcast_url': 'http://tv.example/b/%d',"
			+ " 'slots': [{'time': '00:00', 'length': 1440, 'mediastory': 101}]}]}";
	protected static final String ADS = "{'ads': [{'language': 'en', 'img': 'http://images.example/ad.png', 'url': 'http://ads.example/en'}]}";
	/**
	 * Library 2 has the lower sorting value, show 6 has no stories and story 51 has no image.
	 */
	protected static final String MEDIA_LIBRARY = "{'img_path': 'http://images.example/vod/', 'libraries': ["
			+ "{'uid': 1, 'title': 'Talks', 'description': 'Interviews', 'sorting': 2, 'showUrl': 'http://vod.example/s/%d',"
			+ " 'mediaStoryUrl': 'http://vod.example/s/%d/e/%d', 'shows': [{'uid': 5, 'title': 'Health', 'description': 'Doctors.',"
			+ " 'thumbnail': '1', 'image': '1', 'mediastories': [{'uid': 50, 'title': 'Sleep', 'created': 1765000000, 'image': '1',"
			+ " 'media': 'http://media.example/50.mp4', 'language': 'English'}, {'uid': 51, 'title': 'Food', 'created': 1764000000,"
			+ " 'media': 'http://media.example/51.mp3', 'language': 'English'}]}, {'uid': 6, 'title': 'Art', 'mediastories': []}]},"
			+ "{'uid': 2, 'title': 'Music', 'description': 'Concerts', 'sorting': 1, 'showUrl': 'x', 'mediaStoryUrl': 'x', 'shows': []}]}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected Application app;
	protected WebService service;

	@Before
	public void startWebService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The framework's clock under Robolectric starts in the past; the app's Calendar reads the real one.
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		writeData("schedule.json", SCHEDULE);
		writeData("ads.json", ADS);
		writeData("medialibrary.json", MEDIA_LIBRARY);
		// The images folder must exist before writeImage writes into it.
		new File(folder.getRoot(), "images").mkdir();
		writeImage("ad.png");
		// Port 0 is passed and the port in use is read back with getPort, so the proxy can be set
		// only once the service exists.
		service = new WebService(folder.getRoot(), 0);
		// http.proxyHost and http.proxyPort send HttpURLConnection's plain-http requests to the
		// local service, whatever host the URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
	}

	@After
	public void stopWebService() {
		service.stop();
	}

	protected void writeData(String name, String json) throws Exception {
		// Turns every single quote into a double quote, so the JSON text cannot carry a literal
		// single quote.
		Files.write(new File(folder.getRoot(), name).toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	/** A 2x2 PNG under the stand-in's images. */
	protected void writeImage(String name) throws Exception {
		Files.write(new File(folder.getRoot(), "images/" + name).toPath(), java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP438AARAwQCgAt7gX9iz9uhAAAAABJRU5ErkJggg=="));
	}

	/** Points the app's hosts at a socket that answers nothing; closing it fails what waits. */
	protected ServerSocket holdRequests() throws Exception {
		// Nothing ever accepts on this socket, so connections queue in its backlog of 50 and
		// requests hang until the test closes it. Only the port changes; the proxy host stays on
		// loopback.
		ServerSocket hold = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(hold.getLocalPort()));
		return hold;
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network when online, and no active network at all when offline.
		shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
	}

	/** The schedule as the app loads it first: through the home screen. */
	protected void loadScheduleThroughHome() throws InterruptedException {
		org.robolectric.Robolectric.buildActivity(de.garsanix.hopechannel.gui.HomeActivity.class).setup();
		// Assumes that HomeActivity's setup showed a progress dialog; the wait ends when that
		// dialog is dismissed.
		android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms give about ten seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			// Idling runs what background threads posted to the main looper, so their results
			// reach the views before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
