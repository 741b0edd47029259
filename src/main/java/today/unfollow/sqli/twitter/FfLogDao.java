/*
 * Stores id snapshots per account in USER_FFLOGS. insertFfLog and updateFfLog turn follower and
 * following id arrays into bracketed text with formatIds and stamp the current time, while
 * getFfLog reads the first matching row back into an FfLog through readFfLog. The SQLiteDatabase
 * comes from the caller, and nothing here opens or closes it.
 */
package today.unfollow.sqli.twitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import account.drawer.AccountDrawer;

import java.util.Date;

public class FfLogDao {

	private SQLiteDatabase database;

	public FfLogDao(Context context, SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Maps only the first row, or returns null when the query matched nothing; the cursor is
	 * closed on both the empty and the filled path.
	 */
	private FfLog readFfLog(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		FfLog ffLog = new FfLog();
		ffLog.setUserId(cursor.getString(cursor
				.getColumnIndex("USER_ID")));
		ffLog.setFollowersId(cursor.getString(cursor
				.getColumnIndex("FOLLOWERS_ID")));
		ffLog.setFollowingId(cursor.getString(cursor
				.getColumnIndex("FOLLOWING_ID")));
		ffLog.setDate(cursor.getString(cursor
				.getColumnIndex("DATE")));
		cursor.close();
		return ffLog;
	}

	// Formats the ids as "[id1,id2,...]"
	private String formatIds(long[] ids){
		String result = "[";
		if(ids != null && ids.length != 0){
			for(long id : ids){
				result = result + id+ ",";
			}
			result = new StringBuilder(result.substring(0,	result.length() - 1)).append("]").toString();
		}else{
			result = result +"]";
		}
		return result;

	}


	public FfLog getFfLog(String userId) {
		FfLog ffLog;
		Cursor cursor = null;

		try {
			String where = "USER_ID = ?";
			// Limit "1" caps the result at one row; any exception closes the cursor and yields
			// null, the same as a missing row.
			cursor = database.query("USER_FFLOGS", null,
					where, new String[] { String.valueOf(userId) }, null, null, null, "1");
			ffLog = readFfLog(cursor);
		} catch (Exception e) {
			if (cursor != null) cursor.close();
			return null;
		}
		return ffLog;
	}


	public boolean insertFfLog(long[] followerIds, long[] followingIds, String userId) {
		ContentValues values = new ContentValues();
		values.put("USER_ID", userId);
		values.put("DATE",AccountDrawer.formatDateTime(new Date()));
		values.put("FOLLOWERS_ID", formatIds(followerIds));
		values.put("FOLLOWING_ID", formatIds(followingIds));
		try {
			// insertOrThrow raises on a failed insert, which is turned into false here.
			database.insertOrThrow("USER_FFLOGS", null,
					values);
		} catch (Exception e) {
			return false;
		}
		return true;

	}
	public int updateFfLog(long[] followerIds, long[] followingIds, String userId) {
		ContentValues values = new ContentValues();
		values.put("DATE",
				AccountDrawer.formatDateTime(new Date()));
		values.put("FOLLOWERS_ID", formatIds(followerIds));
		values.put("FOLLOWING_ID", formatIds(followingIds));
		// Returns the count of changed rows, 0 when no row exists for userId; USER_ID itself is
		// left as it was.
		return database.update("USER_FFLOGS", values,
				"USER_ID =  ?", new String[] { userId });
	}
}
