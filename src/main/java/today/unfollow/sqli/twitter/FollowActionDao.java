/*
 * Records follow actions per account, mainly in USER_FOLLOWS_UNFOLLOWS, and answers date-range and
 * latest or earliest lookups on them. Every query binds its arguments as parameters and hands the
 * cursor to readFollowActions, which turns each row into a FollowAction and closes the cursor. The
 * single-result lookups take the first list element, relying on LIMIT 1 and on the null list that
 * comes back when nothing matched.
 */
package today.unfollow.sqli.twitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import account.drawer.AccountDrawer;

import java.util.ArrayList;
import java.util.Date;

public class FollowActionDao {

	private SQLiteDatabase database;

	public FollowActionDao(Context context, SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Returns null, not an empty list, for zero rows, so every caller must check for null;
	 * otherwise moveToNext starts from before the first row and visits each row once.
	 */
	private ArrayList<FollowAction> readFollowActions(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		FollowAction followAction;
		ArrayList<FollowAction> followActionArray = new ArrayList<FollowAction>();
		while (cursor.moveToNext()) {
			followAction = new FollowAction();

			followAction.setUserId(cursor.getString(cursor
					.getColumnIndex("USER_ID")));
			followAction
					.setTargetUserId(cursor.getString(cursor
							.getColumnIndex("TARGET_USER_ID")));

			followAction
					.setAction(cursor.getInt(cursor
							.getColumnIndex("ACTION")));

			followAction.setDate(cursor.getString(cursor
					.getColumnIndex("DATE")));
			followActionArray.add(followAction);
		}
		cursor.close();
		return followActionArray;
	}

	public ArrayList<FollowAction> getGroupedFollowActions(String userId, String startDay, String endDay) {
		// Returns one row per TARGET_USER_ID among the user's actions whose DATE lies in the
		// range, newest first.
		final String SQL_STATEMENT = "select * from USER_FOLLOWS_UNFOLLOWS where USER_ID = ?"
				+ " AND DATE between ? and ?" +
				" GROUP BY TARGET_USER_ID" +
				" " +
				" ORDER BY DATE DESC";


		Cursor cursor = database.rawQuery(SQL_STATEMENT, new String[] { String.valueOf(userId),
				String.valueOf(startDay), String.valueOf(endDay) });
		return readFollowActions(cursor);

	}

	/**
	 * BETWEEN includes both ends, and the bounds are compared with DATE values as written by
	 * AccountDrawer.formatDateTime, so they should be given in that same form.
	 */
	public ArrayList<FollowAction> getFollowActions(String userId, String startDay, String endDay) {
		final String SQL_STATEMENT = "select * from USER_FOLLOWS_UNFOLLOWS where USER_ID = ?"
				+ " AND DATE between ? and ?" +
				"  ORDER BY DATE DESC";

		Cursor cursor = database.rawQuery(SQL_STATEMENT, new String[] { String.valueOf(userId),
				String.valueOf(startDay), String.valueOf(endDay) });
		return readFollowActions(cursor);

	}
	public String getLastFollowDate(String userId, String targetUserId) {
		// ACTION=1 with LIMIT 1 keeps only the newest action carrying that code, so the list holds
		// at most one element.
		final String SQL_STATEMENT = "select * from USER_FOLLOWS_UNFOLLOWS where USER_ID = ?"
				+ " AND TARGET_USER_ID=? AND ACTION=1 ORDER BY DATE DESC LIMIT 1";


		Cursor cursor = database.rawQuery(SQL_STATEMENT, new String[] { String.valueOf(userId),
				String.valueOf(targetUserId) });
		ArrayList<FollowAction> followActions = readFollowActions(cursor); // Lấy về 1 kết qua sau khi truy vấn
		if (followActions == null) {
			return null;
		} else {
			return followActions.get(0).getDate();
		}
	}



	public String getFirstActionDate(String userId) {
		// Ascending order with LIMIT 1 picks the oldest action of any code for the user.
		final String SQL_STATEMENT = "select * from USER_FOLLOWS_UNFOLLOWS where USER_ID = ?"
				+ "  ORDER BY DATE ASC LIMIT 1";


		Cursor cursor = database.rawQuery(SQL_STATEMENT, new String[] { String.valueOf(userId) });
		ArrayList<FollowAction> followActions = readFollowActions(cursor); // Lấy về 1 kết qua sau khi truy vấn
		if (followActions == null) {
			return null;
		} else {
			return followActions.get(0).getDate(); // Date of the earliest action
		}
	}

	/**
	 * typeCode 0 or 2 writes to USER_FOLLOWS_UNFOLLOWS, and 1 or 3 writes to
	 * USER_FOLLOWING_UNFOLLOWING. Any other value writes nothing and still returns true.
	 */
	public boolean insertFollowAction(FollowAction followAction,
			String userId, int typeCode) {
		ContentValues values = new ContentValues();
		values.put("DATE",
				AccountDrawer.formatDateTime(new Date()));
		values.put("USER_ID", userId);
		values.put("ACTION",
				followAction.getAction());
		values.put("TARGET_USER_ID",
				String.valueOf(followAction.getTargetUserId()));
		try {
			// The two checks cannot both hold, so each code sends the row to at most one table.
			if (typeCode == 2 || typeCode == 0)
				database.insert("USER_FOLLOWS_UNFOLLOWS",
						null, values);
			if (typeCode == 3 || typeCode == 1)
				database.insert("USER_FOLLOWING_UNFOLLOWING",
						null, values);

		} catch (Exception e) {

			return false;
		}
		return true;
	}

}
