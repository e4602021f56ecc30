/*
 * Gives each table adapter its own DatabaseHelper. Subclasses keep the last database they used in
 * the shared field, and closeDatabase closes it through the helper.
 */
package de.garsanix.hopechannel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table adapters: each has its own helper on the app's database.
 */
public class DatabaseAdapter {

	protected SQLiteDatabase database;
	protected DatabaseHelper databaseHelper;

	public DatabaseAdapter(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public void closeDatabase() {
		databaseHelper.close();
	}
}
