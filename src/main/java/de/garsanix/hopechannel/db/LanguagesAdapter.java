/*
 * Stores languages from a JSON array into the languages table, skipping ids already present, and
 * reads back or deletes those rows. insertLanguages and deleteLanguages work on a database the
 * caller passes in, while the public getLanguageIds opens a readable one from the inherited
 * helper. getLanguageIds and insertLanguages also overwrite the inherited database field, so that
 * field holds whichever database they used last.
 */
package de.garsanix.hopechannel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguagesAdapter extends DatabaseAdapter {

	private final static String TAG = "LanguagesAdapter";
	
	public LanguagesAdapter(Context context) {
		super(context);
	}

	public List<Long> getLanguageIds() {
		return getLanguageIds(null);
	}
	
	private List<Long> getLanguageIds(SQLiteDatabase db) {
		List<Long> languageIds = new ArrayList<Long>();
		database = db==null?databaseHelper.getReadableDatabase():db;
		String sql = "SELECT DISTINCT " + Languages.COLUMN_ID + " FROM "
				+ Languages.TABLE_NAME;
		Cursor cursor = database.rawQuery(sql, null);
		// On an empty table the cursor is already after the last row, so the loop is skipped and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			languageIds.add(cursor.getLong(0));
			cursor.moveToNext();
		}
		cursor.close();
		return languageIds;
	}

	public void insertLanguages(JSONArray jsonLanguages, SQLiteDatabase db) {
		if (jsonLanguages != null && jsonLanguages.length() != 0) {
			SQLiteStatement sqlQuery = null;
			try {
				database = db;
				sqlQuery = database
						.compileStatement(Languages.SQL_INSERT_LANGUAGES);
		
				// Ids are read once before the loop. A uid repeated within the same array is not
				// added to this list, so its second insert hits the primary key and the
				// SQLException is rethrown.
				List<Long> languageIds = getLanguageIds(database);
				int len = jsonLanguages.length();
				for (int i = 0; i < len; ++i) {
					try {
						JSONObject language = jsonLanguages.getJSONObject(i);
						long languageId = language.getLong("uid");
						if(languageIds.contains(languageId)) {
							continue;
						}
						
						sqlQuery.bindLong(1, languageId);
						sqlQuery.bindString(2, language.getString("name"));
						sqlQuery.bindString(3,
								language.getString("iso_of_name"));
						sqlQuery.executeInsert();

					} catch (JSONException e) {
						Log.e(TAG, "Error getting JSON object. "
								+ e.getMessage());
						// A missing uid, name or iso_of_name stops the whole import, and rows
						// already inserted are not removed here.
						throw new RuntimeException(e);
					} catch (SQLException e) {
						Log.e(TAG, "Error saving show to database. "
								+ e.getMessage());
						throw e;
					}
				}
			} catch (SQLiteException e) {
				Log.e(TAG, "Database cannot be opened for writing. "
						+ e.getMessage());
				throw e;
			} catch (SQLException e) {
				Log.e(TAG, "Error recreating table. " + e.getMessage());
				throw e;
			} finally {
				// The statement is closed on every path.
				if (sqlQuery != null) sqlQuery.close();
			}
		}
	}

	public void deleteLanguages(SQLiteDatabase database) {
		try {
			database.execSQL(Languages.SQL_DELETE);
		} catch (SQLException e) {
			Log.e(TAG, "Error deleting the languages. "
					+ e.getMessage());
			throw e;
		}
	}
}
