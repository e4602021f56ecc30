/*
 * Reads and stores TV broadcasts. The two query methods open the helper's readable database and
 * return cursors that the caller must close. insertBroadcasts and deleteBroadcasts work on a
 * database handed in by the caller. Insertion first loads all stored ids, so a repeated schedule
 * download adds only new broadcasts.
 */
package de.garsanix.hopechannel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.hopechannel.json.JsonFields;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastsAdapter extends DatabaseAdapter {

	public BroadcastsAdapter(Context context) {
		super(context);
	}

	/**
	 * The channel's broadcasts that start on the given day, by start time.
	 */
	public Cursor getBroadcasts(long channelId, Calendar day) {
		// DateHelpers moves the Calendar it is given, so it gets a copy.
		long start = DateHelpers.getUnixTimestampStartOfDay((Calendar) day.clone());
		// Both bounds are Unix timestamps for the same day, and BETWEEN includes both ends. Only
		// the start is tested, so a broadcast that began the day before and runs past midnight
		// belongs to the earlier day.
		long end = DateHelpers.getUnixTimestampEndOfDay((Calendar) day.clone());
		database = databaseHelper.getReadableDatabase();
		// The LEFT JOIN keeps broadcasts whose story is not stored, with null story columns.
		return database.rawQuery("SELECT b._id, b.start AS broadcast_start, b.end AS broadcast_end,"
				+ " m.title AS mediastory_title, m.description AS mediastory_description FROM broadcasts b"
				+ " LEFT JOIN mediastories m ON m._id = b.mediastory_id"
				+ " WHERE b.channel_id = ? AND b.start BETWEEN ? AND ? ORDER BY b.start",
				new String[] { Long.toString(channelId), Long.toString(start), Long.toString(end) });
	}

	/**
	 * The broadcast with its story, show, language and its channel's broadcast URL.
	 */
	public Cursor getBroadcast(long broadcastId) {
		database = databaseHelper.getReadableDatabase();
		// Stories, languages and channels are inner joins, so a broadcast lacking any of them
		// yields an empty cursor. Only the show may be missing; IFNULL turns its absent title,
		// description and image into empty strings, as it does for the story's description and
		// image.
		return database.rawQuery("SELECT b._id, IFNULL(s.title, '') AS show_title, m.title AS mediastory_title,"
				+ " IFNULL(s.description, '') AS show_description, IFNULL(m.description, '') AS mediastory_description,"
				+ " IFNULL(s.image, '') AS show_image, IFNULL(m.image, '') AS mediastory_image, l.name AS language_name,"
				+ " b.start AS broadcast_start, b.end AS broadcast_end, c.broadcast_url AS channel_broadcast_url"
				+ " FROM broadcasts b JOIN mediastories m ON m._id = b.mediastory_id"
				+ " JOIN languages l ON l._id = m.language_id LEFT JOIN shows s ON s._id = m.show_id"
				+ " JOIN channels c ON c._id = b.channel_id WHERE b._id = ?",
				new String[] { Long.toString(broadcastId) });
	}

	private List<Long> getBroadcastIds(SQLiteDatabase db) {
		List<Long> broadcastIds = new ArrayList<Long>();
		// All ids are loaded into a list up front, and contains on it is a linear scan for each
		// JSON broadcast.
		Cursor cursor = db.rawQuery("SELECT _id FROM broadcasts", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			broadcastIds.add(cursor.getLong(0));
		}
		cursor.close();
		return broadcastIds;
	}

	/**
	 * Takes the schedule's channels and stores each one's broadcasts; stored ids are skipped.
	 */
	public void insertBroadcasts(JSONArray jsonChannels, SQLiteDatabase db) {
		if (jsonChannels == null || jsonChannels.length() == 0) return;
		database = db;
		SQLiteStatement sql = database.compileStatement(
				"INSERT INTO broadcasts (_id, channel_id, mediastory_id, start, end) VALUES (?, ?, ?, ?, ?)");
		List<Long> broadcastIds = getBroadcastIds(database);
		try {
			for (int i = 0; i < jsonChannels.length(); i++) {
				JSONObject channel = jsonChannels.getJSONObject(i);
				JSONArray broadcasts = channel.optJSONArray(JsonFields.Channels.BROADCASTS);
				// A channel without a broadcasts array is skipped instead of failing.
				for (int j = 0; broadcasts != null && j < broadcasts.length(); j++) {
					JSONObject broadcast = broadcasts.getJSONObject(j);
					long broadcastId = broadcast.getLong(JsonFields.Broadcasts.UID);
					if (broadcastIds.contains(broadcastId)) continue;
					sql.bindLong(1, broadcastId);
					sql.bindLong(2, channel.getLong(JsonFields.Channels.UID));
					sql.bindLong(3, broadcast.getLong(JsonFields.Broadcasts.MEDIASTORY_UID));
					sql.bindLong(4, broadcast.getLong(JsonFields.Broadcasts.START));
					sql.bindLong(5, broadcast.getLong(JsonFields.Broadcasts.END));
					sql.executeInsert();
				}
			}
		} catch (JSONException e) {
			// A missing required field stops the import at that broadcast. Rows inserted before it
			// are not undone here, and the statement is still closed in finally.
			throw new RuntimeException(e);
		} finally {
			sql.close();
		}
	}

	public void deleteBroadcasts(SQLiteDatabase database) {
		database.execSQL("DELETE FROM broadcasts");
	}
}
