/*
 * Reads and fills the vod_libraries table. It offers ID lookups and a cursor over all libraries
 * ordered by sort_order, a bulk insert from a JSON array that skips IDs already stored, and a
 * delete of every row. The write methods take the caller's SQLiteDatabase, while the read methods
 * open a readable one. The read and insert methods keep the handle they use in the inherited
 * database field.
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

public class VODLibrariesAdapter extends DatabaseAdapter {

	public VODLibrariesAdapter(Context context) {
		super(context);
	}
	
	public List<Long> getLibraryIds() {
		return getLibraryIds(null);
	}
	
	/**
	 * A null argument opens a readable database; insertLibraries passes its own handle so the ID
	 * check sees the same database it writes to.
	 */
	private List<Long> getLibraryIds(SQLiteDatabase database) {
		List<Long> libraryIds = new ArrayList<Long>();
		this.database = database == null ? databaseHelper.getReadableDatabase() : database;
		Cursor cursor = this.database.rawQuery("SELECT DISTINCT _id FROM vod_libraries ORDER BY sort_order", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			libraryIds.add(cursor.getLong(0));
		}
		cursor.close();
		return libraryIds;
	}
	
	public Cursor getAllLibraries() {
		database = databaseHelper.getReadableDatabase();
		return database.query(
			"vod_libraries",
			new String[]{
				"_id",
				"title",
				"description"
			},
			null, null, null, null, "sort_order"
		);
	}
	
	/**
	 * A missing uid, title, showUrl or mediaStoryUrl makes the JSON lookup fail, which is rethrown
	 * unchecked and ends the loop; rows inserted earlier in the call stay in the table.
	 */
	public void insertLibraries(JSONArray libraries, SQLiteDatabase database) {
		if (libraries == null || libraries.length() == 0) return;
		SQLiteStatement sql = null;
		try {
			this.database = database;
			sql = database.compileStatement("INSERT INTO vod_libraries (_id,title,description,language,sort_order, show_url, mediastory_url) VALUES (?, ?, ?, ?, ?, ?, ?)");
			// The list is read once before the loop, so only IDs already stored are skipped; an ID
			// repeated inside the array itself is not added to this list.
			List<Long> libraryIds = getLibraryIds(this.database);
			for (int i = 0, n = libraries.length(); i < n; i++) {
				try {
					JSONObject library = libraries.getJSONObject(i);
					long libraryId = library.getLong("uid");
					if (libraryIds.contains(libraryId)) continue;
					sql.bindLong(1, libraryId);
					sql.bindString(2, library.getString("title"));
					// Bindings persist across executeInsert calls, so each optional column is
					// reset to NULL first; without this, a library lacking a description would
					// inherit the previous row's value.
					sql.bindNull(3);
					if (library.has("description")) sql.bindString(3, library.getString("description"));
					sql.bindNull(4);
					if (library.has("language")) sql.bindString(4, library.getString("language"));
					sql.bindNull(5);
					if (library.has("sorting")) sql.bindLong(5, library.getLong("sorting"));
					sql.bindString(6, library.getString("showUrl"));
					sql.bindString(7, library.getString("mediaStoryUrl"));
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
	
	public void deleteLibraries(SQLiteDatabase database) {
		try {
			database.execSQL("DELETE FROM vod_libraries");
		} catch (SQLException e) {
			throw e;
		}
	}
}
