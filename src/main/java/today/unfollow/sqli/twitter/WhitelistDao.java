/*
 * Manages USER_WHITELIST entries, each linking an account's USER_ID to a TARGET_USER_ID with an
 * integer ACTION_VALUE and a DATE. The list queries differ only in their WHERE clause and share
 * readWhitelistEntries, while getEntry uses readWhitelistEntry for a single row; both readers
 * close the cursor and return null rather than an empty result when nothing matched. Rows are
 * changed or removed by their _ID, which the readers copy into WhitelistEntry.id.
 */
package today.unfollow.sqli.twitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import account.drawer.AccountDrawer;

import java.util.ArrayList;
import java.util.Date;

public class WhitelistDao {

	private SQLiteDatabase database;

	public WhitelistDao(Context context, SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Maps only the first row, or returns null for zero rows.
	 */
	private WhitelistEntry readWhitelistEntry(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		WhitelistEntry whitelistEntry = new WhitelistEntry();
		whitelistEntry.setUserId(cursor.getString(cursor
				.getColumnIndex("USER_ID")));
		whitelistEntry
				.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
		whitelistEntry
				.setTargetUserId(cursor.getString(cursor
						.getColumnIndex("TARGET_USER_ID")));
		whitelistEntry
				.setActionValue(cursor.getInt(cursor
						.getColumnIndex("ACTION_VALUE")));
		whitelistEntry.setDate(cursor.getString(cursor
				.getColumnIndex("DATE")));
		cursor.close();
		return whitelistEntry;
	}

	/**
	 * Walks every row from before the first and closes the cursor afterwards; null, not an empty
	 * list, when nothing matched.
	 */
	private ArrayList<WhitelistEntry> readWhitelistEntries(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		WhitelistEntry whitelistEntry;
		ArrayList<WhitelistEntry> whitelistArray = new ArrayList<WhitelistEntry>();
		while (cursor.moveToNext()) {
			whitelistEntry = new WhitelistEntry();
			whitelistEntry.setUserId(cursor.getString(cursor
					.getColumnIndex("USER_ID")));
			whitelistEntry.setId(cursor.getInt(cursor
					.getColumnIndex("_ID")));
			whitelistEntry.setTargetUserId(cursor.getString(cursor
					.getColumnIndex("TARGET_USER_ID")));
			whitelistEntry.setActionValue(cursor.getInt(cursor
					.getColumnIndex("ACTION_VALUE")));
			whitelistEntry.setDate(cursor.getString(cursor
					.getColumnIndex("DATE")));
			whitelistArray.add(whitelistEntry);
		}
		cursor.close();
		return whitelistArray;
	}

	/**
	 * Entries with ACTION_VALUE 0; a failed query is reported as null, the same as no match.
	 */
	public ArrayList<WhitelistEntry> getZeroActionEntries(String userId) {

		Cursor cursor = null;
		try {
			String where = "USER_ID = ? AND ACTION_VALUE = \"0\"";
			cursor = database.query("USER_WHITELIST", null,
					where, new String[] { String.valueOf(userId) }, null, null, null, null);
			return readWhitelistEntries(cursor);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Entries with ACTION_VALUE 1, or null when there are none or the query fails.
	 */
	public ArrayList<WhitelistEntry> getOneActionEntries(String userId) {

		Cursor cursor = null;
		try {
			String where = "USER_ID = ? AND ACTION_VALUE = \"1\"";
			cursor = database.query("USER_WHITELIST", null,
					where, new String[] { String.valueOf(userId) }, null, null, null, null);
			return readWhitelistEntries(cursor);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Every entry for the account, whatever its ACTION_VALUE.
	 */
	public ArrayList<WhitelistEntry> getAllEntries(String userId) {

		Cursor cursor = null;
		try {
			String where = "USER_ID = ?";
			cursor = database.query("USER_WHITELIST", null,
					where, new String[] { String.valueOf(userId) }, null, null, null, null);
			return readWhitelistEntries(cursor);
		} catch (Exception e) {
			return null;
		}
	}

	public WhitelistEntry getEntry(String userId, String targetUserId) {

		Cursor cursor = null;
		try {
			// The argument array lists targetUserId first to match the order of the placeholders.
			String where = "TARGET_USER_ID = ? AND USER_ID = ?";
			cursor = database.query("USER_WHITELIST", null,
					where, new String[] { String.valueOf(targetUserId), String.valueOf(userId) },
					null, null, null, "1");
			return readWhitelistEntry(cursor);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean insertEntry(String targetUserId, int actionValue,
			String userId) {
		// DATE records the insertion time as formatted by AccountDrawer.formatDateTime.
		ContentValues values = new ContentValues();
		values.put("DATE",
				AccountDrawer.formatDateTime(new Date()));
		values.put("USER_ID", userId);
		values.put("TARGET_USER_ID", targetUserId);
		values.put("ACTION_VALUE", actionValue);
		try {
			database.insert("USER_WHITELIST", null, values);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public int deleteEntry(int id) {
		// Returns the removed row count, 0 when no row has this _ID.
		String where = "_ID = " + id;
		int numRowsDeleted = database.delete(
				"USER_WHITELIST", where, null);
		return numRowsDeleted;
	}

	/**
	 * Sets ACTION_VALUE and refreshes DATE for the row with this _ID, returning the changed row
	 * count.
	 */
	public int updateActionValue(int value, int id) {
		ContentValues values = new ContentValues();
		values.put("DATE",
				AccountDrawer.formatDateTime(new Date()));
		values.put("ACTION_VALUE", value);
		return database.update("USER_WHITELIST", values,
				"_ID = " + id, null);
	}

}
