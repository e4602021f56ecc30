/*
 * Copies shows from a JSON array into the shows table, skipping ids already stored, and can list
 * the stored ids or delete all rows. getShowIds and insertShows set the inherited database field
 * to the database they use, which is the caller's one when given.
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

public class ShowsAdapter extends DatabaseAdapter {

	public ShowsAdapter(Context context) {
		super(context);
	}

	public List<Long> getShowIds() {
		return getShowIds(null);
	}
	
	private List<Long> getShowIds(SQLiteDatabase db) {
		List<Long> showIds = new ArrayList<Long>();
		database = db==null?databaseHelper.getReadableDatabase():db;
		String sql = "SELECT DISTINCT " + Shows.COLUMN_ID + " FROM "
				+ Shows.TABLE_NAME;
		Cursor cursor = database.rawQuery(sql, null);
		// An empty table leaves isAfterLast true at once, so an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			showIds.add(cursor.getLong(0));
			cursor.moveToNext();
		}
		cursor.close();
		return showIds;
	}

	public void insertShows(JSONArray jsonShows, SQLiteDatabase db) {
		if (jsonShows != null && jsonShows.length() != 0) {
			SQLiteStatement sqlQuery = null;
			try {
				database = db;
				sqlQuery = database
						.compileStatement(Shows.SQL_INSERT);
				
				// The id list is taken once before the loop. A uid that repeats within the same
				// array is not added to it, so its second insert fails on the primary key.
				List<Long> showIds = getShowIds(database);
				int len = jsonShows.length();
				for (int i = 0; i < len; i++) {
					try {
						JSONObject show = jsonShows.getJSONObject(i);
						// A missing uid or title throws JSONException, rethrown as
						// RuntimeException, which ends the import and leaves earlier rows in
						// place.
						long showId = show.getLong("uid");
						if(showIds.contains(showId)) {
							continue;
						}
						
						// _id
						sqlQuery.bindLong(1, showId);
						
						// title
						sqlQuery.bindString(2, show.getString("title"));
						
						// description
						sqlQuery.bindString(3, show.has("description") ? show.getString("description") : "");
						
						// host
						sqlQuery.bindString(4, show.has("host") ? show.getString("host") : "");
						
						// image
						sqlQuery.bindNull(5);
						// image and credits were reset to NULL above because bindings persist
						// between executions, and they are rebound only when the key is present.
						// description and host fall back to empty strings instead.
						if (show.has("image")) {
							sqlQuery.bindString(5, show.getString("image"));							
						}
						
						// credits
						sqlQuery.bindNull(6);
						if (show.has("credits")) {
							sqlQuery.bindString(6, show.getString("credits"));						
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

	public void deleteShows(SQLiteDatabase database) {
		try {
			database.execSQL(Shows.SQL_DELETE);
		} catch (SQLException e) {
			throw e;
		}
	}
}
