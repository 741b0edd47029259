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

    /**
     * Removes WORKS rows whose DATE text sorts before the moment seven days ago; this holds only
     * while DATE is stored in the same zero-padded pattern.
     */
    public void clearOldWorks() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = dateFormat.format(new Date(cal.getTimeInMillis()));
        String workTable = "WORKS";
        database.delete(workTable, "DATE < '" + dateStr + "'", null);
    }

    /**
     * Returns the new row id, or -1 on failure; name is stored as TYPE, position as STATE, status
     * as MESSAGE.
     */
    public long insertWork(String name, int position, String status) {
        long id = -1;
        ContentValues workLog = new ContentValues();
        workLog.put("DATE", AccountDrawer.formatDateTime(new Date()));
        workLog.put("TYPE", name);
        workLog.put("STATE", position);
        workLog.put("MESSAGE", status);

        String workTable = "WORKS";
        try {
            id = database.insert(workTable, null, workLog);
        } catch (Exception e) {
            // insert failure is reported as -1
        }
        return id;
    }
}
