/*
 * Reads and updates the single USER_ACTIONS row of per-user counters for following, unfollowing,
 * blocking and unblocking. incrementAction loads the row through getUserActions and, when none
 * exists, creates a zeroed row and reads it again. It then writes the chosen counter plus one
 * together with a fresh DATE.
 */
package today.unfollow.sqli.twitter;

import account.drawer.AccountDrawer;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class UserActionsDao {
    private SQLiteDatabase database;

    public UserActionsDao(Context context, SQLiteDatabase database) {
        this.database = database;
    }

    private UserActionCounts parseUserActions(Cursor cursor) {
        // No row yields null; the cursor is closed on both paths, so callers must not reuse it.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        UserActionCounts userActions = new UserActionCounts();
        userActions.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
        userActions.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
        userActions.setFollowingAction(cursor.getInt(cursor.getColumnIndex("FOLLOWING_ACTION")));
        userActions.setUnfollowingAction(cursor.getInt(cursor.getColumnIndex("UNFOLLOWING_ACTION")));
        userActions.setBlocksAction(cursor.getInt(cursor.getColumnIndex("BLOCKS_ACTION")));
        userActions.setUnblocksAction(cursor.getInt(cursor.getColumnIndex("UNBLOCKS_ACTION")));
        cursor.close();
        return userActions;
    }

    public UserActionCounts getUserActions(String user_id) {
        Cursor cursor = null;
        try {
            // USER_ID is the table's primary key, so the limit of "1" matches the at-most-one row
            // a user can have.
            cursor = database.query("USER_ACTIONS", null, "USER_ID = ?",
                    new String[]{String.valueOf(user_id)}, null, null, null, "1");
            return parseUserActions(cursor);
        } catch (Exception e) {
            // Any failure reads as a missing row, which makes incrementAction try to create one.
            if (cursor != null) cursor.close();
            return null;
        }
    }

    public boolean createUserActions(String user_id) {
        ContentValues entry = new ContentValues();
        entry.put("USER_ID", user_id);
        entry.put("DATE", AccountDrawer.formatDateTime(new Date()));
        entry.put("FOLLOWING_ACTION", 0);
        entry.put("UNFOLLOWING_ACTION", 0);
        entry.put("BLOCKS_ACTION", 0);
        entry.put("UNBLOCKS_ACTION", 0);
        try {
            // A failed insert, such as a duplicate USER_ID, is ignored and true is still returned;
            // callers see the outcome only by reading again.
            database.insert("USER_ACTIONS", null, entry);
        } catch (Exception ignored) {
        }
        return true;
    }

    // 1 = Following | 2 = Unfollowing | 3 = Blocking | 4 = Unblocking
    public int incrementAction(int action, String user_id) {
        UserActionCounts userActionCounts = getUserActions(user_id);
        if (userActionCounts == null) {
            createUserActions(user_id);
            // Re-read so the increment starts from the stored zeros; if this still returns null,
            // nothing is updated.
            userActionCounts = getUserActions(user_id);
        }
        ContentValues args = new ContentValues();
        if (userActionCounts != null) {
            // Example: action 2 with UNFOLLOWING_ACTION at 4 stores 5; an action outside 1 to 4
            // updates only DATE.
            if (action == 1)
                args.put("FOLLOWING_ACTION", userActionCounts.getFollowingAction() + 1);
            if (action == 2)
                args.put("UNFOLLOWING_ACTION", userActionCounts.getUnfollowingAction() + 1);
            if (action == 3)
                args.put("BLOCKS_ACTION", userActionCounts.getBlocksAction() + 1);
            if (action == 4)
                args.put("UNBLOCKS_ACTION", userActionCounts.getUnblocksAction() + 1);

            args.put("DATE", AccountDrawer.formatDateTime(new Date()));
            database.update("USER_ACTIONS", args, "USER_ID =  ?", new String[]{user_id});
        }
        // Returns 1 whether or not a row was updated.
        return 1;
    }
}
