/*
 * Counts and records per-user actions in HISTORY_ACTIONS so the app can tell how many more actions
 * of one type a user may take. remainingQuota reads an hourly and a daily limit from shared
 * preferences keyed by user id. It counts distinct targets recorded since one hour ago and since
 * one day ago, and returns the smaller leftover, floored at zero. recordAction writes the rows
 * those counts read, stamping DATE in the same format the windows compare against.
 */
package today.unfollow.sqli.twitter;

import account.drawer.AccountDrawer;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

public class ActionHistory {

    private final SQLiteDatabase database;
    public Context context;

    public ActionHistory(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    // Remaining actions allowed under both the hourly and the daily limit
    public int remainingQuota(String user_id, int action) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AccountDrawer.prefsName, Context.MODE_PRIVATE);
        int limit, dayLimit, hourLeft;
        Cursor cursor;
        // Keys are the fixed prefix with user_id appended directly; with no stored value the
        // limits are 10 per hour and 50 per day.
        limit = sharedPreferences.getInt("LIMIT_UNFOLLOW_HOUR" + user_id, 10);
        dayLimit = sharedPreferences.getInt("LIMIT_UNFOLLOW_DAY" + user_id, 50);
        // Each window reaches back from now. DATE is compared as text,
        // so the window depends on formatDateTime ordering the same way as time.
        long now = new Date().getTime();
        long windowStart = now - 60 * 60 * 1000;
        String date = AccountDrawer.formatDateTime(new Date(windowStart));//hour
        cursor = database
                .rawQuery(
                        "select count(DISTINCT TARGET_USER_ID) from HISTORY_ACTIONS where USER_ID = ?"
                                + " and ACTION=?"
                                + " AND DATE >= ?",
                        new String[]{String.valueOf(user_id), String.valueOf(action), date});

        cursor.moveToFirst();
        // COUNT always yields exactly one row, so moveToFirst cannot land on an empty cursor;
        // DISTINCT makes repeated actions on the same target count once.
        hourLeft = cursor.getInt(0);
        cursor.close();
        if (action == 0) {
            hourLeft = limit - hourLeft;
        }
        if (action == 1) {
            hourLeft = limit - hourLeft;
        }
        windowStart = now - 24 * 60 * 60 * 1000;
        date = AccountDrawer.formatDateTime(new Date(windowStart));//day
        cursor = database
                .rawQuery(
                        "select count(DISTINCT TARGET_USER_ID) from HISTORY_ACTIONS where USER_ID = ?"
                                + " and ACTION=?"
                                + " AND DATE >= ?",
                        new String[]{String.valueOf(user_id), String.valueOf(action), date});

        cursor.moveToFirst();
        // limit is reused here: it first holds the day's count, then the day's remaining
        // allowance.
        limit = cursor.getInt(0);
        cursor.close();
        if (action == 0) {
            limit = dayLimit - limit;
        }
        if (action == 1) {
            limit = dayLimit - limit;
        }
        // Both leftovers are floored at zero, e.g. an hourly limit of 10 with 12 targets already
        // counted gives -2, stored as 0.
        limit = limit < 0 ? 0 : limit;
        hourLeft = hourLeft < 0 ? 0 : hourLeft;

        // The tighter window wins, e.g. 4 left this hour and 7 left today returns 4.
        if (limit > hourLeft) { return hourLeft; } else { return limit; }
    }

    public boolean recordAction(FollowAction followingAction, String user_id) {
        ContentValues entry = new ContentValues();
        // Same format as the window bounds in remainingQuota, so this row falls inside both
        // windows until it ages out.
        entry.put("DATE", AccountDrawer.formatDateTime(new Date()));
        entry.put("USER_ID", user_id);
        entry.put("ACTION", followingAction.getAction());
        entry.put("TARGET_USER_ID", String.valueOf(followingAction.getTargetUserId()));
        try {
            database.insert("HISTORY_ACTIONS", null, entry);
        } catch (Exception ignored) {
            // SQLiteDatabase.insert reports most SQL errors by returning -1 rather than throwing,
            // so false comes only from an exception that escapes it.
            return false;
        }
        return true;
    }

}
