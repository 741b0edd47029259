/*
 * Stores one USER_DIFF row per account: three id strings, for fans, no-fans and mutual friends,
 * plus the time they were saved. getUserDiff returns that row as a DiffRecord, or null.
 * insertUserDiff adds the first row and updateUserDiff rewrites it. Because USER_ID is the primary
 * key, callers pick insert or update by whether a row already exists.
 */
package today.unfollow.sqli.twitter;

import account.drawer.AccountDrawer;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class UserDiffDao {

    private SQLiteDatabase database;

    public UserDiffDao(Context context, SQLiteDatabase database) {
        this.database = database;
    }

    private DiffRecord parseUserDiff(Cursor cursor) {
        // An empty result yields null; the cursor is closed on both paths.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        DiffRecord userDiff = new DiffRecord();
        cursor.moveToFirst();
        userDiff.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
        userDiff.setFansId(cursor.getString(cursor.getColumnIndex("FANS_ID")));
        userDiff.setNoFollowBackId(cursor.getString(cursor.getColumnIndex("NO_FANS_ID")));
        userDiff.setMutualFriendsId(cursor.getString(cursor.getColumnIndex("MUTUAL_FRIENDS_ID")));
        userDiff.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
        cursor.close();
        return userDiff;
    }

    public DiffRecord getUserDiff(String user_id) {
        try {
            return parseUserDiff(database.query("USER_DIFF", null, "USER_ID = ?",
                    new String[]{String.valueOf(user_id)}, null, null, null, "1"));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean insertUserDiff(String fans_id,
                                  String no_fans_id,
                                  String mutual_friends_id,
                                  String user_id) {
        ContentValues entry = new ContentValues();
        entry.put("DATE", AccountDrawer.formatDateTime(new Date()));
        entry.put("FANS_ID", fans_id);
        entry.put("NO_FANS_ID", no_fans_id);
        entry.put("MUTUAL_FRIENDS_ID", mutual_friends_id);
        entry.put("USER_ID", user_id);
        try {
            // SQLiteDatabase.insert returns -1 on most SQL errors, such as a second row for the
            // same USER_ID, without throwing, so true only means no exception escaped.
            database.insert("USER_DIFF", null, entry);
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

    public int updateUserDiff(String fans_id,
                              String no_fans_id,
                              String mutual_friends_id,
                              String user_id) {
        ContentValues args = new ContentValues();
        args.put("DATE", AccountDrawer.formatDateTime(new Date()));
        args.put("FANS_ID", fans_id);
        args.put("NO_FANS_ID", no_fans_id);
        args.put("MUTUAL_FRIENDS_ID", mutual_friends_id);
        // Returns the number of rows changed, which is 0 when the user has no row yet.
        return database.update("USER_DIFF", args, "USER_ID =  ?", new String[]{user_id});
    }
}
