/*
 * Keeps a log of background work runs in the WORKS table of a database handle passed in by the
 * caller. insertWork adds one row stamped with the current time, and clearOldWorks deletes rows
 * whose DATE is more than seven days old. Both methods act on the same stored handle, and they can
 * be called in any order.
 */
package today.unfollow.sqli.twitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import account.drawer.AccountDrawer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Worklog persisting class.
 */
public class WorkLogStore {
    /**
     * SQLITE Database.
     */
    private SQLiteDatabase database;

    public WorkLogStore(final Context context, final SQLiteDatabase database) {
        this.database = database;
    }

    public void clearOldWorks() {
        Calendar cal = Calendar.getInstance();
        // Steps back seven calendar days from now. For example, a call on day D at 10:00 gives a
        // cutoff of day D minus 7 at 10:00, so only the last full week is kept.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = dateFormat.format(new Date(cal.getTimeInMillis()));
        // DATE is compared as text, so rows are ordered correctly only while stored dates use this
        // same zero-padded, year-first pattern. The count of deleted rows is not used.
        database.delete("WORKS", "DATE < '" + dateStr + "'", null);
    }

    /**
     * Returns the new row id, or -1 on failure; workerTag is stored as TYPE, state as STATE, logJson
     * as MESSAGE.
     */
    public long insertWork(String workerTag, int state, String logJson) {
        long id = -1;
        ContentValues workLog = new ContentValues();
        workLog.put("DATE", AccountDrawer.formatDateTime(new Date()));
        workLog.put("TYPE", workerTag);
        workLog.put("STATE", state);
        workLog.put("MESSAGE", logJson);

        try {
            id = database.insert("WORKS", null, workLog);
        } catch (Exception e) {
            // insert failure is reported as -1
        }
        return id;
    }
}
