/*
 * Caches profiles in the USER_TEMP table and looks them up by their USER_ID text. saveUsers is the
 * write path: for each user, findTempId checks for an existing row, then updateUser rewrites it or
 * insertUser adds one and records the new _ID in the object. Reads either count or load rows for a
 * batch of ids through an IN list with one placeholder per id, grouped by USER_ID so each user
 * counts once. findTempId can replace the shared database handle, and all later calls on the same
 * DAO use the replacement.
 */
package today.unfollow.sqli.twitter;

import account.drawer.AccountDrawer;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class TempUsersDao {

    public Context context;
    private SQLiteDatabase database;

    public TempUsersDao(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Maps every cursor row to a TempUsers, including tempId taken from _ID, and closes the
     * cursor. An empty cursor gives null, not an empty list.
     */
    private ArrayList<TempUsers> readUsers(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            ArrayList<TempUsers> tempUsersList = new ArrayList<>();
            while (cursor.moveToNext()) {
                TempUsers tempUsers = new TempUsers();
                tempUsers.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
                tempUsers.setTempId(cursor.getInt(cursor.getColumnIndex("_ID")));
                tempUsers.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
                tempUsers.setDate(cursor.getString(cursor.getColumnIndex("DATE")));
                tempUsers.setFollowersCount(cursor.getInt(cursor.getColumnIndex("FOLLOWERS_COUNT")));
                tempUsers.setFriendsCount(cursor.getInt(cursor.getColumnIndex("FRIENDS_COUNT")));
                tempUsers.setStatusesCount(cursor.getInt(cursor.getColumnIndex("STATUSES_COUNT")));
                tempUsers.setProfilePicture(cursor.getString(cursor.getColumnIndex("PROFILE_PICTURE")));
                tempUsers.setScreenName(cursor.getString(cursor.getColumnIndex("SCREEN_NAME")));
                tempUsers.setRealName(cursor.getString(cursor.getColumnIndex("REAL_NAME")));
                // VERIFIED counts as true only when the column holds exactly 1; LOCKED follows the
                // same rule.
                boolean verified = true;
                tempUsers.setLocked(cursor.getInt(cursor.getColumnIndex("LOCKED")) == 1);
                if (cursor.getInt(cursor.getColumnIndex("VERIFIED")) != 1) {
                    verified = false;
                }
                tempUsers.setVerified(verified);
                tempUsers.setTranslator(cursor.getInt(cursor.getColumnIndex("TRANSLATOR")));
                tempUsers.setFollowRequestSent(cursor.getInt(cursor.getColumnIndex("FOLLOW_REQUEST_SENT")));
                tempUsers.setLang(cursor.getString(cursor.getColumnIndex("LANG")));
                tempUsers.setPlace(cursor.getString(cursor.getColumnIndex("PLACE")));
                tempUsers.setSiteUrl(cursor.getString(cursor.getColumnIndex("SITE_URL")));
                tempUsersList.add(tempUsers);
            }
            cursor.close();
            return tempUsersList;
        }
    }

    /**
     * Inserts a new row and stores its row id as the object's tempId. If insertOrThrow fails, the
     * error is printed and the object comes back with its tempId unchanged.
     */
    private TempUsers insertUser(TempUsers tempUsers) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("USER_ID", tempUsers.getUserIdValue());
        contentValues.put("SCREEN_NAME", tempUsers.getScreenName());
        contentValues.put("REAL_NAME", tempUsers.getRealName());
        contentValues.put("FOLLOWERS_COUNT", tempUsers.getFollowersCount());
        contentValues.put("FRIENDS_COUNT", tempUsers.getFriendsCount());
        contentValues.put("STATUSES_COUNT", tempUsers.getStatusesCount());
        contentValues.put("DESCRIPTION", tempUsers.getDescription());
        contentValues.put("PROFILE_PICTURE", tempUsers.getProfilePicture());
        contentValues.put("LANG", tempUsers.getLang());
        contentValues.put("PLACE", tempUsers.getPlace());
        contentValues.put("SITE_URL", tempUsers.getSiteUrl());
        contentValues.put("LOCKED", tempUsers.getLocked() ? 1 : 0);
        contentValues.put("VERIFIED", tempUsers.getVerified() ? 1 : 0);
        contentValues.put("TRANSLATOR", tempUsers.getTranslator());
        contentValues.put("FOLLOW_REQUEST_SENT", tempUsers.getFollowRequestSent());
        contentValues.put("DATE", AccountDrawer.formatDateTime(new Date()));
        try {
            tempUsers.setTempId(database.insertOrThrow("USER_TEMP", null, contentValues));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return tempUsers;
    }

    /**
     * Rewrites every row whose USER_ID matches and restamps DATE, leaving USER_ID and _ID as they
     * are; a user with no row changes nothing. The object's tempId is not touched here.
     */
    private TempUsers updateUser(TempUsers tempUsers) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("SCREEN_NAME", tempUsers.getScreenName());
        contentValues.put("REAL_NAME", tempUsers.getRealName());
        contentValues.put("FOLLOWERS_COUNT", tempUsers.getFollowersCount());
        contentValues.put("FRIENDS_COUNT", tempUsers.getFriendsCount());
        contentValues.put("STATUSES_COUNT", tempUsers.getStatusesCount());
        contentValues.put("DESCRIPTION", tempUsers.getDescription());
        contentValues.put("PROFILE_PICTURE", tempUsers.getProfilePicture());
        contentValues.put("LANG", tempUsers.getLang());
        contentValues.put("PLACE", tempUsers.getPlace());
        contentValues.put("SITE_URL", tempUsers.getSiteUrl());
        contentValues.put("LOCKED", tempUsers.getLocked() ? 1 : 0);
        contentValues.put("VERIFIED", tempUsers.getVerified() ? 1 : 0);
        contentValues.put("TRANSLATOR", tempUsers.getTranslator());
        contentValues.put("FOLLOW_REQUEST_SENT", tempUsers.getFollowRequestSent());
        contentValues.put("DATE", AccountDrawer.formatDateTime(new Date()));
        try {
            database.update("USER_TEMP", contentValues, "USER_ID =  ?", new String[]{tempUsers.getUserIdValue()});
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return tempUsers;
    }

    /**
     * Returns how many of the ids have no USER_TEMP row. The grouped query returns one row per id
     * found, however many rows share that id. So ids {5, 6, 7}, with two rows for 5 and one for 7,
     * give 3 - 2 = 1. A repeated id is counted each time it is passed: {5, 5} with one row for 5
     * gives 1. An empty array returns 0 without querying.
     */
    public int countMissing(long[] ids) {
        String[] idArgs = new String[ids.length];
        int i = 0;
        for (long id : ids) {
            idArgs[i] = String.valueOf(id);
            i++;
        }
        if (idArgs.length <= 0) {
            return 0;
        }
        Cursor cursor = database.query(true, "USER_TEMP", new String[]{"USER_ID"}, "USER_ID IN (" + TextUtils.join(",", Collections.nCopies(idArgs.length, "?")) + ")", idArgs, "USER_ID", null, "DATE DESC", null);
        int count = cursor.getCount();
        cursor.close();
        return ids.length - count;
    }

    /**
     * Keeps only the row with the highest _ID for each USER_ID, so findTempId and the grouped
     * reads then see a single row per user.
     */
    public void removeDuplicates() {
        database.execSQL("delete from USER_TEMP where _ID not in (SELECT MAX(_ID ) FROM USER_TEMP GROUP BY USER_ID)");
    }

    /**
     * Returns the _ID of the newest row for userId, or -1 if there is none. If the handle is null or
     * closed, a new one is opened and kept in the field, so later calls on this DAO use it.
     */
    int findTempId(Context context, String userId) {
        if (database == null || !database.isOpen()) {
            database = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4).openWritableDatabase();
        }
        // Ordered by DATE DESC with a limit of 1, so when rows are duplicated the newest stamp
        // wins.
        Cursor cursor = database.query(true, "USER_TEMP", new String[]{"_ID"}, "USER_ID = ?", new String[]{userId}, null, null, "DATE DESC", "1");
        int tempId = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            tempId = cursor.getInt(cursor.getColumnIndexOrThrow("_ID"));
        }
        cursor.close();
        return tempId;
    }

    /**
     * Loads one row per USER_ID among the ids. Returns null when ids is empty and, through
     * readUsers, when none match.
     */
    public ArrayList<TempUsers> getUsersByIds(long[] ids) {
        String[] idArgs = new String[ids.length];
        int i = 0;
        for (long id : ids) {
            idArgs[i] = String.valueOf(id);
            i++;
        }
        if (idArgs.length > 0) {
            return readUsers(database.query(true, "USER_TEMP", null, "USER_ID IN (" + TextUtils.join(",", Collections.nCopies(idArgs.length, "?")) + ")", idArgs, "USER_ID", null, "DATE DESC", null));
        }
        return null;
    }

    /**
     * Works like getUsersByIds but keeps only rows with VERIFIED = 1, the value insertUser and
     * updateUser write for a verified user.
     */
    public ArrayList<TempUsers> getVerifiedUsersByIds(long[] ids) {
        String[] idArgs = new String[ids.length];
        int i = 0;
        for (long id : ids) {
            idArgs[i] = String.valueOf(id);
            i++;
        }
        if (idArgs.length > 0) {
            return readUsers(database.query(true, "USER_TEMP", null, "USER_ID IN (" + TextUtils.join(",", Collections.nCopies(idArgs.length, "?")) + ") AND VERIFIED=1", idArgs, "USER_ID", null, "DATE DESC", null));
        }
        return null;
    }

    /*
     * Save all users in parameter to temp table
     * if already present in table we update info
     * otherwise we just insert the new row
     */
    public ArrayList<TempUsers> saveUsers(ArrayList<TempUsers> usersToSave) {
        // The result holds the same objects passed in, in the same order. Updated ones gain the
        // existing _ID, and inserted ones gain the new row id.
        ArrayList<TempUsers> users = new ArrayList<>();
        for (TempUsers user : usersToSave) {
            int tempId = findTempId(context, user.getUserIdValue());
            // Only a positive id counts as found, so -1 from findTempId leads to an insert.
            if (tempId > 0) {
                user.setTempId(tempId);
                updateUser(user);
                users.add(user);
            } else {
                insertUser(user);
                users.add(user);
            }
        }
        return users;
    }
}
