package today.unfollow;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.sqli.twitter.WorkLogStore;

public class DatabaseUpgradeTest extends AppTestBase {

    /** A fresh install of the current version, opened through the app's helper. */
    private SQLiteDatabase open(String name) {
        // Each name is its own file in the app's database directory, so fresh and old copies never
        // share a file.
        return new DatabaseHelper(app, name, null, 4).getWritableDatabase();
    }

    /** Writes a database file as an older version had it: the current schema without what onUpgrade adds later. */
    private void writeOld(String name, int version) {
        SQLiteDatabase fresh = open("fresh-" + name);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        // android_metadata is skipped because Android creates it on its own when the file is
        // opened.
        Cursor c = fresh.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null);
        while (c.moveToNext()) {
            String table = c.getString(0);
            // && binds tighter than ||, so this reads as two separate table-and-version checks.
            if (table.equals("PENDING_ACTIONS") && version < 2 || table.equals("WORKS") && version < 3) {
                continue;
            }
            // Removing ', INSTAGRAM4A TEXT' from the fresh CREATE drops that column at every old
            // version, so onUpgrade must add it back each time.
            old.execSQL(c.getString(1).replace(", INSTAGRAM4A TEXT", ""));
        }
        c.close();
        old.setVersion(version);
        if (version == 1) {
            // Only the version 1 file gets a row; versionOneDatabaseIsUpgraded reads it back after
            // the upgrade.
            old.execSQL("INSERT INTO USER_FF (USER_ID, SCREEN_NAME, PROFILE_PICTURE, DESCRIPTION, STATUSES_COUNT, FOLLOWERS_COUNT, FRIENDS_COUNT, OAUTH_TOKEN, OAUTH_SECRET, DATE)"
                    + " VALUES ('1001', 'sam.rivers', 'pic', '', 9, 5, 12, '', '', '2020-01-01 00:00:00')");
        }
        old.close();
    }

    /** Every table with its columns (name, type, not null, default, key), as PRAGMA table_info gives them. */
    private static Map<String, List<String>> schema(SQLiteDatabase db) {
        Map<String, List<String>> schema = new TreeMap<>();
        // Unlike writeOld this keeps android_metadata, which both databases have after opening.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%'", null);
        while (tables.moveToNext()) {
            List<String> columns = new ArrayList<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + tables.getString(0) + ")", null);
            while (c.moveToNext()) {
                // table_info columns 1 to 5 are name, type, notnull, default value and primary key
                // position; a null default prints as "null".
                columns.add(c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + " " + c.getString(4) + " " + c.getInt(5));
            }
            c.close();
            schema.put(tables.getString(0), columns);
        }
        tables.close();
        return schema;
    }

    /** A version 1 database opened by version 4 keeps its account and gains the later tables and column. */
    @Test
    public void versionOneDatabaseIsUpgraded() {
        writeOld("v1", 1);
        SQLiteDatabase db = open("v1");
        assertEquals(4, db.getVersion());
        assertEquals("sam.rivers", new UserFfDao(app, db).getUser("1001").getScreenName());
        // Writing INSTAGRAM4A and then a WORKS row would throw if the column or the table were
        // missing.
        db.execSQL("UPDATE USER_FF SET INSTAGRAM4A = '{}' WHERE USER_ID = '1001'");
        new WorkLogStore(app, db).insertWork("REFRESH_DATA_WORKER_TAG", 1, "{}");
        assertEquals(1, db.rawQuery("SELECT * FROM WORKS", null).getCount());
        // PENDING_ACTIONS exists after the upgrade and starts out empty.
        assertEquals(0, db.rawQuery("SELECT * FROM PENDING_ACTIONS", null).getCount());
        db.close();
    }

    /** Upgrade steps: from each older version the result has the same schema as a fresh install. */
    @Test
    public void everyOlderVersionEndsWithTheFreshSchema() {
        Map<String, List<String>> fresh = schema(open("fresh"));
        for (int version = 1; version <= 3; version++) {
            writeOld("old" + version, version);
            // Each version gets its own file name, so every run starts from a new file.
            assertEquals("from version " + version, fresh, schema(open("old" + version)));
        }
    }
}
