/*
 * Loads media stories from a JSON array into the mediastories table, skipping ids already stored.
 * It can also list the stored ids, delete all rows, and return one broadcast joined with its
 * story, language and show. insertMediaStories compiles one statement and rebinds it for each JSON
 * object. getMediaStoryIds and insertMediaStories set the inherited database field to the database
 * they use.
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

public class MediaStoriesAdapter extends DatabaseAdapter {

	public MediaStoriesAdapter(Context context) {
		super(context);
	}

	public Cursor getMediaStory(long mediaStoryId) {
		database = databaseHelper.getWritableDatabase();
		// The argument is compared with the broadcast's _id. Missing show, description and image
		// values come back as empty strings. The inner join on languages yields no row when no
		// language has the story's language_id, such as the -1 stored for a story without a
		// language.
		String selectStatement = "SELECT b._id, IFNULL(s.title, '') AS show_title, m.title AS mediastory_title, IFNULL(s.description, '') AS show_description, IFNULL(m.description, '') AS mediastory_description, IFNULL(s.image, '') AS show_image, IFNULL(m.image, '') AS mediastory_image, l.name AS language_name, b.start AS broadcast_start, b.end AS broadcast_end FROM broadcasts b JOIN mediastories m ON m._id = b.mediastory_id JOIN languages l ON l._id = m.language_id LEFT JOIN shows s ON s._id = m.show_id WHERE b._id = ?";
		String[] selectionArgs = { Long.toString(mediaStoryId) };
		// The cursor is returned open, and the caller closes it.
		return database.rawQuery(selectStatement, selectionArgs);
	}

	public List<Long> getMediaStoryIds() {
		return getMediaStoryIds(null);
	}
	
	private List<Long> getMediaStoryIds(SQLiteDatabase db) {
		List<Long> mediaStoryIds = new ArrayList<Long>();
		database = db==null?databaseHelper.getReadableDatabase():db;
		String sql = "SELECT DISTINCT " + MediaStories.COLUMN_ID + " FROM "
				+ MediaStories.TABLE_NAME;
		Cursor cursor = database.rawQuery(sql, null);
		// An empty table leaves isAfterLast true at once, giving an empty list.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			mediaStoryIds.add(cursor.getLong(0));
			cursor.moveToNext();
		}
		cursor.close();
		return mediaStoryIds;
	}

	public void insertMediaStories(JSONArray jsonMediaStories, SQLiteDatabase db) {
		if (jsonMediaStories != null && jsonMediaStories.length() != 0) {
			SQLiteStatement sqlQuery = null;
			try {
				database = db;
				sqlQuery = database
						.compileStatement(MediaStories.SQL_INSERT);
				// Existing ids are read once before the loop, so a uid repeated within one array
				// passes this check twice and its second insert fails on the primary key.
				List<Long> mediaStoryIds = getMediaStoryIds(database);
				int len = jsonMediaStories.length();
				for (int i = 0; i < len; i++) {
					try {
						JSONObject mediastory = jsonMediaStories.getJSONObject(i);
						long mediaStoryId = mediastory.getLong("uid");
						if(mediaStoryIds.contains(mediaStoryId)) {
							continue;
						}
						
						// _id
						sqlQuery.bindLong(1, mediaStoryId);

						// show_id
						sqlQuery.bindNull(2);
						// The NULL bound just above clears the previous story's value, since
						// bindings persist across executions of the compiled statement. It is
						// replaced only when the key is present.
						if (mediastory.has("show")) {
							sqlQuery.bindLong(2, mediastory.getLong("show"));
						}

						// language_id
						sqlQuery.bindLong(3, mediastory.has("language") ? mediastory.getLong("language") : -1);
						
						// title
						sqlQuery.bindString(4, mediastory.has("title") ? mediastory.getString("title") : "");
						
						// description
						sqlQuery.bindNull(5);
						if (mediastory.has("description")) {
							sqlQuery.bindString(5, mediastory.getString("description"));
						}

						// image
						sqlQuery.bindNull(6);
						if (mediastory.has("image")) {
							// Only the presence of "image" is checked. The stored value is a fixed
							// URL pattern with the story id in place of %d, so id 42 yields a name
							// ending in m42.jpg.
							String imageUrl = String.format("http://images.example/typo3temp/tx_amsbroadcast/android_m%d.jpg", mediaStoryId);
							sqlQuery.bindString(6, imageUrl);
						}

						// credits
						sqlQuery.bindNull(7);
						if (mediastory.has("credits")) {
							sqlQuery.bindString(7, mediastory.getString("credits"));
						}
						
						sqlQuery.executeInsert();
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
				if (sqlQuery != null) sqlQuery.close();
			}
		}
	}

	public void deleteMediaStories(SQLiteDatabase database) {
		try {
			database.execSQL(MediaStories.SQL_DELETE);
		} catch (SQLException e) {
			throw e;
		}
	}
}
