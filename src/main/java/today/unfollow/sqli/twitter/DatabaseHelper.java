/*
 * Defines the app's SQLite schema, upgrades older schemas, and hands out one shared writable
 * connection. getInstance builds a single helper on its first call; later calls return that helper
 * and ignore their arguments. openWritableDatabase stores the connection in a static field, and
 * close() acts on that field, so callers open through the helper before use and close through it
 * afterwards. onCreate builds all twelve tables at the current version, while onUpgrade runs only
 * the steps an older version lacks.
 */
package today.unfollow.sqli.twitter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so it is shared by every helper object; only openWritableDatabase assigns it.
     */
    public static SQLiteDatabase database;

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private static DatabaseHelper instance;

    /**
     * Synchronized so two threads calling at once cannot each build a helper; context, name,
     * factory and version only matter on the first call.
     */
    public static synchronized DatabaseHelper getInstance(Context context,
                                                          String name, SQLiteDatabase.CursorFactory factory,
                                                          int version) {
        if (instance == null) {
            instance = new DatabaseHelper(context, name, factory, version);
        }
        return instance;
    }

    @Override
    public void close() {
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
        }
    }

    public SQLiteDatabase openWritableDatabase() {
        // getWritableDatabase opens or creates the file, running onCreate or onUpgrade first when
        // the stored version differs, and its result replaces the shared field.
        database = this.getWritableDatabase();
        return database;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // USER_ID is the primary key, so each account has at most one profile row. INSTAGRAM4A is
        // created here and also added by upgrade step 3, so fresh and upgraded installs end with
        // the same columns.
        sqLiteDatabase.execSQL("CREATE TABLE USER_FF (USER_ID TEXT PRIMARY KEY, SCREEN_NAME TEXT NOT NULL, PROFILE_PICTURE TEXT NOT NULL, BANNER_PICTURE TEXT, LOCKED INTEGER DEFAULT 0, DESCRIPTION TEXT NOT NULL, STATUSES_COUNT INTEGER NOT NULL, FOLLOWERS_COUNT INTEGER NOT NULL, FRIENDS_COUNT INTEGER NOT NULL, NO_FANS_COUNT INTEGER DEFAULT 0, FANS_COUNT INTEGER DEFAULT 0, BLOCKS_COUNT INTEGER DEFAULT 0, MUTUAL_FRIENDS_COUNT INTEGER DEFAULT 0, FOLLOWERS_DAY INTEGER DEFAULT 0, UNFOLLOWERS_DAY INTEGER DEFAULT 0, OAUTH_TOKEN TEXT NOT NULL, OAUTH_SECRET TEXT NOT NULL, DATE TEXT NOT NULL, INSTAGRAM4A TEXT)");
        sqLiteDatabase.execSQL("CREATE TABLE USER_ACTIONS (USER_ID TEXT PRIMARY KEY, UNFOLLOWING_ACTION INTEGER DEFAULT 0, FOLLOWING_ACTION INTEGER DEFAULT 0, BLOCKS_ACTION INTEGER DEFAULT 0, UNBLOCKS_ACTION INTEGER DEFAULT 0, DATE TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE TABLE USER_FFLOGS (USER_ID TEXT PRIMARY KEY, FOLLOWERS_ID TEXT NOT NULL, FOLLOWING_ID TEXT NOT NULL, DATE TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE TABLE USER_DIFF (USER_ID TEXT PRIMARY KEY, FANS_ID TEXT NOT NULL, NO_FANS_ID TEXT NOT NULL, MUTUAL_FRIENDS_ID TEXT NOT NULL, DATE TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE TABLE USER_WHITELIST (_ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT NOT NULL, TARGET_USER_ID TEXT NOT NULL, ACTION_VALUE INTEGER NOT NULL, DATE TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE TABLE USER_FOLLOWS_UNFOLLOWS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT NOT NULL, TARGET_USER_ID TEXT NOT NULL, ACTION INTEGER NOT NULL, DATE TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE TABLE USER_FOLLOWING_UNFOLLOWING (_ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT NOT NULL, TARGET_USER_ID TEXT NOT NULL, ACTION INTEGER NOT NULL, DATE TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE TABLE USER_UNFOLLOW_TEMP (USER_ID TEXT PRIMARY KEY, TMP_FOLLOWS_ID TEXT NOT NULL, TMP_UNFOLLOWING_ID TEXT NOT NULL, TMP_BLOCKS_ID TEXT NOT NULL, TMP_UNBLOCKS_ID TEXT NOT NULL, TMP_MUTED_ID TEXT NOT NULL, TMP_UNMUTED_ID TEXT NOT NULL, DATE TEXT NOT NULL)");
        sqLiteDatabase.execSQL("CREATE TABLE USER_TEMP (_ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT NOT NULL, SCREEN_NAME TEXT, REAL_NAME TEXT, PROFILE_PICTURE TEXT, LOCKED INTEGER DEFAULT 0, DESCRIPTION TEXT, STATUSES_COUNT INTEGER DEFAULT 0, FOLLOWERS_COUNT INTEGER DEFAULT 0, FRIENDS_COUNT INTEGER DEFAULT 0, SITE_URL TEXT, LANG TEXT, PLACE TEXT, FOLLOW_REQUEST_SENT INTEGER, VERIFIED INTEGER DEFAULT 0, TRANSLATOR INTEGER DEFAULT 0, DATE TEXT NOT NULL)");
        // No uniqueness besides _ID: one row per recorded action, which ActionHistory counts by
        // distinct TARGET_USER_ID within a DATE window.
        sqLiteDatabase.execSQL("CREATE TABLE HISTORY_ACTIONS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT NOT NULL, TARGET_USER_ID TEXT NOT NULL, ACTION INTEGER NOT NULL, DATE TEXT NOT NULL)");
        // TARGET_USER_ID here is an integer pointing at USER_TEMP._ID, not an account id string as
        // in the other tables.
        sqLiteDatabase.execSQL("CREATE TABLE PENDING_ACTIONS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT NOT NULL, ACTION INTEGER NOT NULL, DATE TEXT NOT NULL, STATE INTEGER DEFAULT 0, TARGET_USER_ID INTEGER, MESSAGE TEXT, SPAM INTEGER DEFAULT 0, FEEDBACK_TITLE TEXT, FEEDBACK_MESSAGE TEXT,  FOREIGN KEY (TARGET_USER_ID) REFERENCES USER_TEMP (_ID) )");
        sqLiteDatabase.execSQL("CREATE TABLE WORKS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE TEXT, STATE INTEGER DEFAULT 0, MESSAGE TEXT, DATE TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                          int newVersion) {

        // Each case falls through to the later upgrade steps
        switch (oldVersion) {
            // Example: upgrading from version 2 skips case 1, creates WORKS, then adds
            // INSTAGRAM4A; from version 1 all three steps run.
            case 1:
                sqLiteDatabase.execSQL("CREATE TABLE PENDING_ACTIONS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, USER_ID TEXT NOT NULL, ACTION INTEGER NOT NULL, DATE TEXT NOT NULL, STATE INTEGER DEFAULT 0, TARGET_USER_ID INTEGER, MESSAGE TEXT, SPAM INTEGER DEFAULT 0, FEEDBACK_TITLE TEXT, FEEDBACK_MESSAGE TEXT,  FOREIGN KEY (TARGET_USER_ID) REFERENCES USER_TEMP (_ID) )");
            case 2:
                sqLiteDatabase.execSQL("CREATE TABLE WORKS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, TYPE TEXT, STATE INTEGER DEFAULT 0, MESSAGE TEXT, DATE TEXT NOT NULL)");
            case 3:
                sqLiteDatabase.execSQL("ALTER TABLE USER_FF ADD COLUMN INSTAGRAM4A TEXT");
        }
    }
}
