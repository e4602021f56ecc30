/*
 * Checks how DatabaseHelper creates, upgrades and rebuilds the SQLite schema, and how that affects
 * the stored schedule and library dates. oldDatabase writes a raw database file at the helper's
 * path with the given statements and version, and sets all three dates. Only then does it open the
 * file through DatabaseHelper, so the helper's create or upgrade step runs against that file.
 * count counts rows, and because each query names its columns it also throws when a column the
 * current schema needs is missing.
 */
package de.garsanix.hopechannel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import de.garsanix.common.helpers.DebugHelpers;
import de.garsanix.hopechannel.AppTestCase;
import de.garsanix.hopechannel.config.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;

public class DatabaseTest extends AppTestCase {

	/**
	 * The file must be closed before DatabaseHelper opens it. The dates are set to now so that a
	 * null read later proves the helper cleared them.
	 */
	private SQLiteDatabase oldDatabase(int version, String... statements) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.DB_NAME), null);
		for (String sql : statements) db.execSQL(sql);
		db.setVersion(version);
		db.close();
		AppSettings.setScheduleStartDate(app, Calendar.getInstance());
		AppSettings.setScheduleEndDate(app, 1, Calendar.getInstance());
		AppSettings.setVodLibrariesLoadingDate(app, Calendar.getInstance());
		return new DatabaseHelper(app).getWritableDatabase();
	}

	/**
	 * Returns the number of rows a query yields and closes the cursor, so repeated calls leave no
	 * cursor open.
	 */
	private static int count(SQLiteDatabase db, String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void createsTheSchemaAtVersion5() {
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		assertEquals(5, db.getVersion());
		assertEquals(0, count(db, "SELECT _id, sort_order, broadcast_url, stream FROM channels"));
		assertEquals(0, count(db, "SELECT show_url, mediastory_url FROM vod_libraries"));
		assertEquals(0, count(db, "SELECT media_url, created FROM vod_mediastories"));
	}

	@Test
	public void upgradesFrom3Through4To5() {
		// These version 3 tables lack the newer columns. One library row and one channel row are
		// seeded to see which data survives the step-by-step upgrade.
		SQLiteDatabase db = oldDatabase(3, Languages.SQL_CREATE, Shows.SQL_CREATE, MediaStories.SQL_CREATE,
				"CREATE TABLE channels (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, broadcast_url TEXT, stream TEXT)",
				"CREATE TABLE broadcasts (_id INTEGER PRIMARY KEY, channel_id INTEGER NOT NULL, mediastory_id INTEGER NOT NULL, start INTEGER, end INTEGER)",
				"CREATE TABLE vod_libraries (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, language TEXT, sort_order INTEGER)",
				"CREATE TABLE vod_shows (_id INTEGER PRIMARY KEY, vod_library_id INTEGER, title TEXT, description TEXT, image TEXT, thumbnail TEXT, credits TEXT)",
				VODMediaStories.SQL_CREATE, "INSERT INTO vod_libraries (_id, title) VALUES (1, 'Old')",
				"INSERT INTO channels (_id, title) VALUES (1, 'Kept')");
		assertEquals(5, db.getVersion());
		// The library row is dropped, while the channel row is kept and gains sort_order. The
		// upgrade also sets the schedule length to 3 days and clears the schedule start date and
		// the library loading date.
		assertEquals(0, count(db, "SELECT show_url, mediastory_url FROM vod_libraries"));
		assertEquals(1, count(db, "SELECT sort_order FROM channels"));
		assertEquals(3, AppSettings.getScheduleNumberOfDays(app));
		assertNull(AppSettings.getScheduleStartDate(app));
		assertNull(AppSettings.getVodLibrariesLoadingDate(app));
	}

	@Test
	public void anyOtherVersionRebuildsAndResetsTheDates() {
		// Version 6 is newer than the helper's 5, and the test expects a full rebuild: the seeded
		// channel is lost and every stored date is cleared.
		SQLiteDatabase db = oldDatabase(6, "CREATE TABLE channels (_id INTEGER PRIMARY KEY, title TEXT)",
				"INSERT INTO channels (_id, title) VALUES (1, 'Gone')");
		assertEquals(5, db.getVersion());
		assertEquals(0, count(db, "SELECT sort_order FROM channels"));
		assertNull(AppSettings.getScheduleStartDate(app));
		assertNull(AppSettings.getScheduleEndDate(app, 1));
		assertNull(AppSettings.getVodLibrariesLoadingDate(app));
	}

	@Test
	public void copiesTheDatabaseToExternalStorage() throws Exception {
		// Opening and closing through the helper creates the file before it is copied.
		// Files.mismatch returns -1 only when both files are equal byte for byte.
		new DatabaseHelper(app).getWritableDatabase().close();
		DebugHelpers.copyDatabaseToExternalStorage(app, DatabaseHelper.DB_NAME);
		File copy = new File(Environment.getExternalStorageDirectory(), DatabaseHelper.DB_NAME);
		assertTrue(Files.mismatch(copy.toPath(), app.getDatabasePath(DatabaseHelper.DB_NAME).toPath()) == -1);
	}
}
