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
        int limit, dayLimit, dour;
        Cursor cursor;
        limit = sharedPreferences.getInt("LIMIT_UNFOLLOW_HOUR" + user_id, 10);
        dayLimit = sharedPreferences.getInt("LIMIT_UNFOLLOW_DAY" + user_id, 50);
        // minTime is now, and maxTime becomes the start of the window. DATE is compared as text,
        // so the window depends on formatDateTime ordering the same way as time.
        long minTime = new Date().getTime();
        long maxTime = minTime - 60 * 60 * 1000;
        String date = AccountDrawer.formatDateTime(new Date(maxTime));//hour
        cursor = database
                .rawQuery(
                        "select count(DISTINCT TARGET_USER_ID) from HISTORY_ACTIONS where USER_ID = ?"
                                + " and ACTION=?"
                                + " AND DATE >= ?",
                        new String[]{String.valueOf(user_id), String.valueOf(action), date});

        cursor.moveToFirst();
        dour = cursor.getInt(0);
        cursor.close();
        if (action == 0) {
            dour = limit - dour;
        }
        if (action == 1) {
            dour = limit - dour;
        }
        maxTime = minTime - 24 * 60 * 60 * 1000;
        date = AccountDrawer.formatDateTime(new Date(maxTime));//day
        cursor = database
                .rawQuery(
                        "select count(DISTINCT TARGET_USER_ID) from HISTORY_ACTIONS where USER_ID = ?"
                                + " and ACTION=?"
                                + " AND DATE >= ?",
                        new String[]{String.valueOf(user_id), String.valueOf(action), date});

        cursor.moveToFirst();
        limit = cursor.getInt(0);
        cursor.close();
        if (action == 0) {
            limit = dayLimit - limit;
        }
        if (action == 1) {
            limit = dayLimit - limit;
        }
        limit = limit < 0 ? 0 : limit;
        dour = dour < 0 ? 0 : dour;

        if (limit > dour) { return dour; } else { return limit; }
    }

    /**
     * HISTORY_ACTIONS has an autoincrement key, so repeated actions on one target add rows.
     * remainingQuota counts each target once per window. Returns false only when insert throws.
     */
    public boolean recordAction(FollowAction followingAction, String user_id) {
        ContentValues entry = new ContentValues();
        entry.put("DATE", AccountDrawer.formatDateTime(new Date()));
        entry.put("USER_ID", user_id);
        entry.put("ACTION", followingAction.getAction());
        entry.put("TARGET_USER_ID", String.valueOf(followingAction.getTargetUserId()));
        try {
            database.insert("HISTORY_ACTIONS", null, entry);
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }

}
