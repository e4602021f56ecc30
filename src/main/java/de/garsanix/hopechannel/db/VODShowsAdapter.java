/*
 * Queries and fills the vod_shows table. getShows returns one library's shows joined with the
 * library's own columns, ordered by title ignoring case. insertShows bulk-inserts a JSON array for
 * a library, skipping IDs already stored and deriving image URLs from each show ID, and
 * deleteShows removes a library's shows. Write methods use the caller's SQLiteDatabase, and the
 * read and insert methods keep their handle in the inherited database field.
 */
package de.garsanix.hopechannel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODShowsAdapter extends DatabaseAdapter {

	public VODShowsAdapter(Context context) {
		super(context);
	}
	
	public List<Long> getShowIds() {
		return getShowIds(null);
	}
	
	/**
	 * A null argument opens a readable database; insertShows passes its own handle so the check
	 * reads the database being written.
	 */
	private List<Long> getShowIds(SQLiteDatabase database) {
		List<Long> showIds = new ArrayList<Long>();
		this.database = database == null ? databaseHelper.getReadableDatabase() : database;
		Cursor cursor = this.database.rawQuery("SELECT DISTINCT _id FROM " + VODShows.TABLE_NAME, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			showIds.add(cursor.getLong(0));
		}
		cursor.close();
		return showIds;
	}
	
	/**
	 * UPPER makes the title order case-insensitive for ASCII letters, so "bible" sorts before
	 * "Church". The inner join drops shows whose library row is missing, and the library ID comes
	 * back as vod_library_id.
	 */
	public Cursor getShows(long libraryId) {
		database = databaseHelper.getWritableDatabase();
		return database.rawQuery(
			"SELECT" +
			" s." + VODShows.COLUMN_ID + "," +
			" s." + VODShows.COLUMN_TITLE +
				" AS " + VODShows.COLUMN_TITLE_WITH_ALIAS + "," +
			" s." + VODShows.COLUMN_DESCRIPTION +
				" AS " + VODShows.COLUMN_DESCRIPTION_WITH_ALIAS + "," +
			" s." + VODShows.COLUMN_IMAGE +
				" AS " + VODShows.COLUMN_IMAGE_WITH_ALIAS + "," +
			" s." + VODShows.COLUMN_THUMBNAIL +
				" AS " + VODShows.COLUMN_THUMBNAIL_WITH_ALIAS + "," +
			" s." + VODShows.COLUMN_CREDITS +
				" AS " + VODShows.COLUMN_CREDITS_WITH_ALIAS + "," +
			" l._id AS " + VODShows.COLUMN_VOD_LIBRARY_ID + "," +
			" l.title AS vod_library_title," +
			" l.description AS vod_library_description," +
			" l.language AS vod_library_language," +
			" l.sort_order AS vod_library_sort_order" +
			" FROM " + VODShows.TABLE_NAME + " s " +
			" JOIN vod_libraries l ON l._id = s." + VODShows.COLUMN_VOD_LIBRARY_ID +
			" WHERE s." + VODShows.COLUMN_VOD_LIBRARY_ID + " = ?" +
			" ORDER BY UPPER(s." + VODShows.COLUMN_TITLE + ")",
			new String[]{
				Long.toString(libraryId)
			}
		);
	}

	public void insertShows(long libraryId, JSONArray titles, String imageUrl, SQLiteDatabase database) {
		if (titles == null || titles.length() == 0) return;
		SQLiteStatement sql = null;
		try {
			this.database = database;
			sql = database.compileStatement(VODShows.SQL_INSERT);
			List<Long> showIds = getShowIds(this.database);
			// For an imageUrl of base and show ID 7, the image becomes base + "android_s7.jpg" and
			// the thumbnail base + "android_st7.jpg"; the JSON image and thumbnail values only
			// decide whether the column is set.
			String imageTemplate = imageUrl + "android_s%d.jpg";
			String thumbnailTemplate = imageUrl + "android_st%d.jpg";
			for (int i = 0, n = titles.length(); i < n; i++) {
				try {
					JSONObject title = titles.getJSONObject(i);
					long titleId = title.getLong("uid");
					// The ID list predates the loop, so only shows already stored are skipped, not
					// IDs repeated within the array.
					if (showIds.contains(titleId)) continue;
					sql.bindLong(1, titleId);
					sql.bindLong(2, libraryId);
					sql.bindString(3, title.getString("title"));
					sql.bindString(4, title.has("description") ? title.getString("description") : "");
					// Reset to NULL before each optional bind, since bindings carry over from the
					// previous executeInsert.
					sql.bindNull(5);
					if (title.has("image")) sql.bindString(5, String.format(imageTemplate, titleId));
					sql.bindNull(6);
					if (title.has("thumbnail")) sql.bindString(6, String.format(thumbnailTemplate, titleId));
					sql.bindNull(7);
					if (title.has("credits")) sql.bindString(7, title.getString("credits"));
					sql.executeInsert();
				} catch (JSONException e) {
					throw new RuntimeException(e);
				} catch (SQLException e) {
					throw e;
				}
			}
		} catch (SQLiteException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} finally {
			// The statement is closed on every path.
			if (sql != null) sql.close();
		}
	}
	
	public void deleteShows(long libraryId, SQLiteDatabase database) {
		try {
			database.execSQL(VODShows.SQL_DELETE_BY_LIBRARY, new String[]{
				String.valueOf(libraryId)
			});
		} catch (SQLException e) {
			throw e;
		}
	}
}
