/*
 * Keeps pending id strings for follows, unfollowing, blocks, unblocks, mutes and unmutes in
 * USER_UNFOLLOW_TEMP, keyed by USER_ID. insertPendingUnfollow and updatePendingUnfollow write only
 * the non-null arguments plus a fresh DATE, so a null argument leaves a column unset on insert and
 * untouched on update. getPendingUnfollow reads the first matching row through
 * readPendingUnfollow, and deletePendingUnfollow removes every row for the account.
 */
package today.unfollow.sqli.twitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import account.drawer.AccountDrawer;

import java.util.Date;

public class PendingUnfollowDao {


	private SQLiteDatabase database;

	public PendingUnfollowDao(Context context, SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Maps only the first row, or returns null when nothing matched; the cursor is closed before
	 * returning in both cases.
	 */
	private PendingUnfollow readPendingUnfollow(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		PendingUnfollow pendingUnfollow = new PendingUnfollow();
		pendingUnfollow.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
		pendingUnfollow.setTmpFollowsId(cursor.getString(cursor.getColumnIndex("TMP_FOLLOWS_ID")));
		pendingUnfollow.setTmpUnfollowingId(cursor.getString(cursor.getColumnIndex("TMP_UNFOLLOWING_ID")));
		pendingUnfollow.setTmpBlocksId(cursor.getString(cursor.getColumnIndex("TMP_BLOCKS_ID")));
		pendingUnfollow.setTmpUnblocksId(cursor.getString(cursor.getColumnIndex("TMP_UNBLOCKS_ID")));
		pendingUnfollow.setTmpMutedId(cursor.getString(cursor.getColumnIndex("TMP_MUTED_ID")));
		pendingUnfollow.setTmpUnmutedId(cursor.getString(cursor.getColumnIndex("TMP_UNMUTED_ID")));
		pendingUnfollow.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
		cursor.close();
		return pendingUnfollow;
	}

	public PendingUnfollow getPendingUnfollow(String userId) {
		PendingUnfollow pendingUnfollow;
		Cursor cursor = null;

		try {
			String where = "USER_ID = ?";
			cursor = database.query("USER_UNFOLLOW_TEMP", null,
					where, new String[] { String.valueOf(userId) }, null, null, null, "1");
			pendingUnfollow = readPendingUnfollow(cursor);
		} catch (Exception e) {
			return null;
		}
		return pendingUnfollow;
	}


	public boolean insertPendingUnfollow(String tmpFollowsId, String tmpUnfollowingId, String tmpBlocksId, String tmpUnblocksId, String tmpMutedId, String tmpUnmutedId,String userId) {
		ContentValues values = new ContentValues();

		values.put("DATE",AccountDrawer.formatDateTime(new Date()));

		// Each null argument is skipped, so the inserted row leaves that column unset instead of
		// storing a value for it.
		if(tmpFollowsId!=null)
			values.put("TMP_FOLLOWS_ID", tmpFollowsId);

		if(tmpUnfollowingId!=null)
			values.put("TMP_UNFOLLOWING_ID",tmpUnfollowingId);

		if(tmpBlocksId!=null)
			values.put("TMP_BLOCKS_ID", tmpBlocksId);

		if(tmpUnblocksId!=null)
			values.put("TMP_UNBLOCKS_ID", tmpUnblocksId);

		if(tmpMutedId!=null)
			values.put("TMP_MUTED_ID", tmpMutedId);

		if(tmpUnmutedId!=null)
			values.put("TMP_UNMUTED_ID", tmpUnmutedId);

		values.put("USER_ID",userId);
		try {
			database.insert("USER_UNFOLLOW_TEMP", null,
					values);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public int deletePendingUnfollow(String userId) {
		String where = "USER_ID = ?";
		// Returns the number of removed rows, 0 when the account had none.
		int numRowsDeleted = database.delete("USER_UNFOLLOW_TEMP", where,
				new String[] { String.valueOf(userId) });
		return numRowsDeleted;
	}
	public int updatePendingUnfollow(String tmpFollowsId, String tmpUnfollowingId, String tmpBlocksId, String tmpUnblocksId, String tmpMutedId, String tmpUnmutedId, String userId) {
		ContentValues values = new ContentValues();

		// DATE is refreshed on every update, even when all id arguments are null.
		values.put("DATE",
				AccountDrawer.formatDateTime(new Date()));

		// Null arguments are left out, so an update that passes only tmpBlocksId changes that
		// column and DATE and keeps the other stored ids.
		if(tmpFollowsId!=null)
			values.put("TMP_FOLLOWS_ID", tmpFollowsId);

		if(tmpUnfollowingId!=null)
			values.put("TMP_UNFOLLOWING_ID", tmpUnfollowingId);

		if(tmpBlocksId!=null)
			values.put("TMP_BLOCKS_ID", tmpBlocksId);

		if(tmpUnblocksId!=null)
			values.put("TMP_UNBLOCKS_ID", tmpUnblocksId);

		if(tmpMutedId!=null)
			values.put("TMP_MUTED_ID", tmpMutedId);

		if(tmpUnmutedId!=null)
			values.put("TMP_UNMUTED_ID", tmpUnmutedId);

		// USER_ID is not among the values, so the row stays with the same account; the changed row
		// count is returned.
		return database.update("USER_UNFOLLOW_TEMP", values,
				"USER_ID =  ?",
				new String[] { userId });
	}
}
