/*
 * Reads and stores channels. Selection queries take their ids from the selected channels in
 * AppSettings and turn them into one ? per id, appending the ids to the caller's argument list so
 * that placeholders and arguments line up. Every query sorts by sort_order, which insertChannels
 * fills with each channel's position in the downloaded array.
 */
package de.garsanix.hopechannel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.garsanix.common.helpers.DateHelpers;
import de.garsanix.hopechannel.config.AppSettings;
import de.garsanix.hopechannel.json.JsonFields;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsAdapter extends DatabaseAdapter {

	/**
	 * The cast sorts numerically, so 10 comes after 2 even if the values are held as text.
	 */
	private static final String ORDER = " ORDER BY CAST(c.sort_order AS INTEGER)";

	public ChannelsAdapter(Context context) {
		super(context);
	}

	public Cursor getAllChannels() {
		database = databaseHelper.getReadableDatabase();
		return database.rawQuery("SELECT c._id, c.title FROM channels c" + ORDER, null);
	}

	/**
	 * The channels selected in the settings.
	 */
	public Cursor getSelectedChannels(Context context) {
		List<String> args = new ArrayList<String>();
		String selection = getSelectionOfChannels(context, args);
		database = databaseHelper.getReadableDatabase();
		// With nothing selected the IN list is empty, which SQLite accepts and which matches no
		// rows.
		return database.rawQuery("SELECT c._id, c.title, c.description FROM channels c WHERE c._id IN ("
				+ selection + ")" + ORDER, args.toArray(new String[0]));
	}

	/**
	 * The selected channels with a stream, each with the broadcast on air now (null when none is).
	 */
	public Cursor getChannelsForLiveTv(Context context) {
		String now = Long.toString(DateHelpers.getUnixTimestampNow());
		List<String> args = new ArrayList<String>();
		// The two timestamps go first because their placeholders, in the join condition, come
		// before the IN list in the SQL, and arguments bind by position.
		args.add(now);
		args.add(now);
		String selection = getSelectionOfChannels(context, args);
		database = databaseHelper.getReadableDatabase();
		// A broadcast is on air when start <= now < end. A channel without such a broadcast still
		// appears through the LEFT JOIN, with null broadcast and story columns. Channels with a
		// null or empty stream are left out.
		return database.rawQuery("SELECT c._id, c.title AS channel_title, c.stream AS channel_stream,"
				+ " b.start AS broadcast_start, m.title AS mediastory_title FROM channels c"
				+ " LEFT JOIN broadcasts b ON b.channel_id = c._id AND b.start <= ? AND b.end > ?"
				+ " LEFT JOIN mediastories m ON m._id = b.mediastory_id"
				+ " WHERE IFNULL(c.stream, '') <> '' AND c._id IN (" + selection + ")" + ORDER,
				args.toArray(new String[0]));
	}

	private String getSelectionOfChannels(Context context, List<String> args) {
		StringBuilder placeholders = new StringBuilder();
		for (Long channelId : AppSettings.getSelectedChannels(context)) {
			// Three selected ids give "?,?,?" and add three strings to args.
			placeholders.append(placeholders.length() == 0 ? "?" : ",?");
			args.add(channelId.toString());
		}
		return placeholders.toString();
	}

	public List<Long> getChannelIds() {
		return getChannelIds(null);
	}

	private List<Long> getChannelIds(SQLiteDatabase db) {
		List<Long> channelIds = new ArrayList<Long>();
		// A null database means the helper's readable one; the insert path passes its own, so the
		// ids are read on the connection it writes to.
		database = db == null ? databaseHelper.getReadableDatabase() : db;
		Cursor cursor = database.rawQuery("SELECT c._id FROM channels c" + ORDER, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			channelIds.add(cursor.getLong(0));
		}
		cursor.close();
		return channelIds;
	}

	/**
	 * Channels already stored are skipped; the sort order is the position in the array.
	 */
	public void insertChannels(JSONArray jsonChannels, SQLiteDatabase db) {
		if (jsonChannels == null || jsonChannels.length() == 0) return;
		database = db;
		SQLiteStatement sql = database.compileStatement(
				"INSERT INTO channels (_id, title, description, broadcast_url, stream, sort_order) VALUES (?, ?, ?, ?, ?, ?)");
		List<Long> channelIds = getChannelIds(database);
		try {
			for (int i = 0; i < jsonChannels.length(); i++) {
				JSONObject channel = jsonChannels.getJSONObject(i);
				long channelId = channel.getLong(JsonFields.Channels.UID);
				if (channelIds.contains(channelId)) continue;
				sql.bindLong(1, channelId);
				sql.bindString(2, channel.getString(JsonFields.Channels.TITLE));
				// optString gives an empty string for an absent field, so only the id and the
				// title are required.
				sql.bindString(3, channel.optString(JsonFields.Channels.DESCRIPTION));
				sql.bindString(4, channel.optString(JsonFields.Channels.BROADCAST_URL));
				sql.bindString(5, channel.optString(JsonFields.Channels.STREAM));
				// The first channel listed sorts first. A skipped channel keeps the order it was
				// stored with.
				sql.bindLong(6, i);
				sql.executeInsert();
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} finally {
			sql.close();
		}
	}

	public void deleteChannels(SQLiteDatabase database) {
		database.execSQL("DELETE FROM channels");
	}
}
