package de.garsanix.hopechannel.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.garsanix.hopechannel.config.AppSettings;

/**
 * Creates and migrates the app's SQLite schema. Schema changes also reset the loading dates kept
 * in AppSettings, so content is fetched again.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "hopechannel.db";
	/**
	 * Raising this needs a matching case in onUpgrade and the same change in createDatabase,
	 * because fresh installs never run the upgrade steps.
	 */
	public static final int DB_VERSION = 5;

	/**
	 * Kept only to pass to the AppSettings calls during upgrades and resets.
	 */
	private Context context;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (newVersion > oldVersion) {
			db.beginTransaction();
			boolean success = true;
			// One step runs per version. From 3 to 5 it runs upgradeToVersion4, then
			// upgradeToVersion5. Versions without a case pass through unchanged.
			for (int i = oldVersion; i < newVersion; i++) {
				int nextVersion = i + 1;
				switch (nextVersion) {
				case 4:
					success = upgradeToVersion4(db);
					break;
				case 5:
					success = upgradeToVersion5(db);
					break;
				}
				// Stop at the first failed step so that later steps never run on a partly migrated
				// schema.
				if (!success) {
					break;
				}
			}
			if (success) {
				db.setTransactionSuccessful();
			}
			// Ending without setTransactionSuccessful rolls back the SQL of every step. The
			// AppSettings changes those steps made are not undone.
			db.endTransaction();
		} else {
			// A version that is not higher discards all tables and cached dates and rebuilds
			// everything from scratch.
			clearDatabase(db);
			resetAppSettings();
			onCreate(db);
		}

	}

	/**
	 * SQLiteOpenHelper calls this for a lower version; onUpgrade rebuilds the database then.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * This set of tables must match clearDatabase, which drops them before they are recreated.
	 */
	private void createDatabase(SQLiteDatabase db) {
		db.execSQL(Languages.SQL_CREATE);
		db.execSQL(Shows.SQL_CREATE);
		db.execSQL(MediaStories.SQL_CREATE);
		db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, broadcast_url TEXT, stream TEXT, sort_order INTEGER );");
		db.execSQL("CREATE TABLE broadcasts (_id INTEGER PRIMARY KEY, channel_id INTEGER NOT NULL, mediastory_id INTEGER NOT NULL, start INTEGER, end INTEGER );");
		db.execSQL(VODLibraries.SQL_CREATE);
		db.execSQL("CREATE TABLE vod_shows (_id INTEGER PRIMARY KEY, vod_library_id INTEGER, title TEXT, description TEXT, image TEXT, thumbnail TEXT, credits TEXT );");
		db.execSQL("CREATE TABLE vod_mediastories (_id INTEGER PRIMARY KEY, vod_show_id INTEGER, language TEXT, title TEXT, description TEXT, image TEXT, thumbnail TEXT, credits TEXT, media_url TEXT, created TEXT );");
	}

	/**
	 * Upgrade database to version 4.
	 * 
	 * Database version 4 changes:
	 * <ul>
	 * <li>Add new database columns show_url and mediastory_url to
	 * vod_libraries table</li>
	 * <li>Delete all existing VOD content and its loading dates</li>
	 * <li>Set the number of schedule days to 3</li>
	 * </ul>
	 * 
	 * @param db
	 *            Database version 3
	 * @return True in the case of a success, false if the update failed partly
	 */
	private boolean upgradeToVersion4(SQLiteDatabase db) {
		boolean success = true;
		try {
			db.execSQL(String.format(
					"ALTER TABLE %1$s ADD COLUMN %2$s TEXT;",
					VODLibraries.TABLE_NAME, VODLibraries.COLUMN_SHOW_URL));
			db.execSQL(String.format(
					"ALTER TABLE %1$s ADD COLUMN %2$s TEXT;",
					VODLibraries.TABLE_NAME,
					VODLibraries.COLUMN_MEDIASTORY_URL));
			db.execSQL(String.format("DELETE FROM %1$s;",
					"vod_mediastories"));
			db.execSQL(String.format("DELETE FROM %1$s;", "vod_shows"));
			db.execSQL(String.format("DELETE FROM %1$s;",
					VODLibraries.TABLE_NAME));
			AppSettings.resetVodMediaStoriesLoadingDates(context);
			AppSettings.resetVodShowsLoadingDates(context);
			AppSettings.resetVodLibrariesLoadingDate(context);
			AppSettings.setScheduleNumberOfDays(context, 3);
		} catch (SQLException e) {
			success = false;
		}
		return success;
	}

	/**
	 * Upgrade database to version 5.
	 * 
	 * Database version 5 changes:
	 * <ul>
	 * <li>Add new database column sort_order to channels table</li>
	 * <li>Reset the schedule start date and the VOD loading dates.</li>
	 * </ul>
	 * 
	 * @param db
	 *            Database version 4
	 * @return True in the case of a success, false if the update failed partly
	 */
	public boolean upgradeToVersion5(SQLiteDatabase db) {
		boolean success = true;
		try {
			db.execSQL(String.format(
					"ALTER TABLE %1$s ADD COLUMN %2$s INTEGER;",
					"channels", "sort_order"));

			AppSettings.resetScheduleStartDate(context);
			AppSettings.resetVodLibrariesLoadingDate(context);
			AppSettings.resetVodShowsLoadingDates(context);
			AppSettings.resetVodMediaStoriesLoadingDates(context);
		} catch (SQLException e) {
			success = false;
		}
		return success;
	}

	private void clearDatabase(SQLiteDatabase db) {
		db.execSQL(Languages.SQL_DROP);
		db.execSQL(Shows.SQL_DROP);
		db.execSQL(MediaStories.SQL_DROP);
		db.execSQL("DROP TABLE IF EXISTS channels");
		db.execSQL("DROP TABLE IF EXISTS broadcasts");
		db.execSQL(VODLibraries.SQL_DROP);
		db.execSQL("DROP TABLE IF EXISTS vod_shows");
		db.execSQL("DROP TABLE IF EXISTS vod_mediastories");
	}

	private void resetAppSettings() {
		AppSettings.resetScheduleStartDate(context);
		AppSettings.resetScheduleEndDates(context);

		AppSettings.resetVodLibrariesLoadingDate(context);
		AppSettings.resetVodShowsLoadingDates(context);
		AppSettings.resetVodMediaStoriesLoadingDates(context);
	}
}
