/*
 * Reads and writes the PENDING_ACTIONS table, where each row queues an action by one account
 * against a target stored in USER_TEMP. Before inserting, addAction resolves the target to its
 * USER_TEMP _ID through TempUsersDao. Every read joins PENDING_ACTIONS to USER_TEMP on that _ID
 * and turns the rows into PendingAction objects through readActions. Work is picked from rows in
 * state 0, and markCompleted, markFailed and cancelPending rewrite STATE and restamp DATE.
 * deleteOldActions and the date-bounded reads compare DATE as text, and getPendingActions caps
 * each account's batch by the counts ActionHistory.remainingQuota returns.
 */
package today.unfollow.sqli.twitter;

import account.drawer.AccountDrawer;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PendingActionDao {
    private final SQLiteDatabase database;
    /**
     * Passed on to the UserFfDao, ActionHistory and TempUsersDao instances that the methods
     * create.
     */
    public Context context;

    public PendingActionDao(Context context, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * Turns a joined PENDING_ACTIONS/USER_TEMP cursor into actions and closes the cursor on both
     * paths, so callers must not reuse it. An empty cursor gives null, not an empty list, which is
     * why callers test for null. Columns are found with getColumnIndexOrThrow, so a query that
     * lacks any listed column throws IllegalArgumentException.
     */
    private ArrayList<PendingAction> readActions(Cursor cursor) {
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        ArrayList<PendingAction> actions = new ArrayList<>();
        while (cursor.moveToNext()) {
            PendingAction pendingAction = new PendingAction();
            TempUsers tempUsers = new TempUsers();
            tempUsers.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("USER_ID")));
            tempUsers.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("DESCRIPTION")));
            tempUsers.setDate(cursor.getString(cursor.getColumnIndexOrThrow("DATE")));
            tempUsers.setFollowersCount(cursor.getInt(cursor.getColumnIndexOrThrow("FOLLOWERS_COUNT")));
            tempUsers.setFriendsCount(cursor.getInt(cursor.getColumnIndexOrThrow("FRIENDS_COUNT")));
            tempUsers.setStatusesCount(cursor.getInt(cursor.getColumnIndexOrThrow("STATUSES_COUNT")));
            tempUsers.setProfilePicture(cursor.getString(cursor.getColumnIndexOrThrow("PROFILE_PICTURE")));
            tempUsers.setScreenName(cursor.getString(cursor.getColumnIndexOrThrow("SCREEN_NAME")));
            tempUsers.setRealName(cursor.getString(cursor.getColumnIndexOrThrow("REAL_NAME")));
            tempUsers.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow("LOCKED")) == 1);
            tempUsers.setVerified(cursor.getInt(cursor.getColumnIndexOrThrow("VERIFIED")) == 1);
            tempUsers.setTranslator(cursor.getInt(cursor.getColumnIndexOrThrow("TRANSLATOR")));
            tempUsers.setFollowRequestSent(cursor.getInt(cursor.getColumnIndexOrThrow("FOLLOW_REQUEST_SENT")));
            tempUsers.setLang(cursor.getString(cursor.getColumnIndexOrThrow("LANG")));
            tempUsers.setPlace(cursor.getString(cursor.getColumnIndexOrThrow("PLACE")));
            tempUsers.setSiteUrl(cursor.getString(cursor.getColumnIndexOrThrow("SITE_URL")));
            pendingAction.setTargetUser(tempUsers);
            // The aliased columns P_ID, P_COL_USER_ID and P_DATE carry the PENDING_ACTIONS values,
            // because both joined tables have _ID, USER_ID and DATE columns.
            pendingAction.setPendingId(cursor.getInt(cursor.getColumnIndexOrThrow("P_ID")));
            pendingAction.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("P_COL_USER_ID")));
            pendingAction.setDate(cursor.getString(cursor.getColumnIndexOrThrow("P_DATE")));
            pendingAction.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("MESSAGE")));
            pendingAction.setTargetTempId(cursor.getString(cursor.getColumnIndexOrThrow("TARGET_USER_ID")));
            pendingAction.setAction(cursor.getInt(cursor.getColumnIndexOrThrow("ACTION")));
            pendingAction.setState(cursor.getInt(cursor.getColumnIndexOrThrow("STATE")));
            actions.add(pendingAction);
        }
        cursor.close();
        return actions;
    }

    /**
     * Sets STATE to 1 and restamps DATE on the row with this _ID. An id with no row changes
     * nothing, and database errors are printed, not thrown.
     */
    public void markCompleted(int pendingId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("STATE", "1");
        contentValues.put("DATE", AccountDrawer.formatDateTime(new Date()));
        try {
            this.database.update("PENDING_ACTIONS", contentValues, "_ID = ?", new String[]{String.valueOf(pendingId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets STATE to -1 on the row with this _ID and stores the failure text and feedback fields.
     * Like markCompleted it restamps DATE, so deleteOldActions counts its seven days from the
     * failure, and it prints errors rather than throwing them.
     */
    public void markFailed(int pendingId, String message, String feedbackMessage, String feedbackTitle, boolean spam) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("STATE", "-1");
        contentValues.put("DATE", AccountDrawer.formatDateTime(new Date()));
        contentValues.put("MESSAGE", message);
        contentValues.put("FEEDBACK_MESSAGE", feedbackMessage);
        contentValues.put("SPAM", spam);
        contentValues.put("FEEDBACK_TITLE", feedbackTitle);
        try {
            this.database.update("PENDING_ACTIONS", contentValues, "_ID = ?", new String[]{String.valueOf(pendingId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every action whose DATE is more than 7 days before now, whatever its state. Adding to
     * DAY_OF_YEAR carries across year ends. The text comparison orders by
     * time only while stored dates use the same zero-padded yyyy-MM-dd HH:mm:ss layout.
     */
    public void deleteOldActions() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        String cutoffDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(calendar.getTimeInMillis()));
        this.database.delete("PENDING_ACTIONS", "DATE < '" + cutoffDate + "'", null);
    }

    /**
     * Moves every row of this account that is still in state 0 to state -2 and restamps DATE. Rows
     * already at 1 or -1 are left as they are.
     */
    public void cancelPending(String userId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("STATE", "-2");
        contentValues.put("DATE", AccountDrawer.formatDateTime(new Date()));
        try {
            this.database.update("PENDING_ACTIONS", contentValues, "USER_ID = ? AND STATE = '0'", new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the next work batch across all accounts returned by UserFfDao.getBasicUsers. For each
     * account two queries run, ACTION 0 and then ACTION 1. Each takes the oldest state-0 rows up
     * to that action's remaining quota and is skipped when the quota is 0 or less. Example: quotas
     * of 3 and 0 give at most 3 ACTION 0 rows and no second query. Returns an empty list, never
     * null, when nothing qualifies.
     */
    public List<PendingAction> getPendingActions() {
        UserFfDao userFfDao = new UserFfDao(this.context, this.database);
        ArrayList<UserProfile> basicUsers = userFfDao.getBasicUsers();
        List<PendingAction> pendingActions = new ArrayList<>();
        UserProfile user;
        Iterator<UserProfile> it = basicUsers.iterator();
        while (it.hasNext()) {
            user = it.next();
            // The quota is an integer placed directly into LIMIT, so it only bounds the row count;
            // the account id and the action are bound as arguments.
            int unfollowsAllowed = new ActionHistory(this.context, this.database).remainingQuota(user.getUserId(), 0);
            int followsAllowed = new ActionHistory(this.context, this.database).remainingQuota(user.getUserId(), 1);
            ArrayList<PendingAction> userActions;
            if (unfollowsAllowed > 0) {
                userActions = readActions(this.database.rawQuery(
                        "SELECT *, p.USER_ID AS P_COL_USER_ID, t.USER_ID,p._ID AS P_ID, t._ID, p.DATE AS P_DATE, t.DATE  FROM PENDING_ACTIONS p INNER JOIN USER_TEMP t ON p.TARGET_USER_ID = t._ID " +
                        " WHERE p.USER_ID =? AND p.ACTION =? AND p.STATE = '0' ORDER BY p.DATE ASC LIMIT " + unfollowsAllowed,
                        new String[]{String.valueOf(user.getUserId()), String.valueOf(0)}));
                // readActions returns null for an empty result, so the null test guards addAll.
                if (userActions != null && userActions.size() > 0) {
                    pendingActions.addAll(userActions);
                }
            }
            if (followsAllowed > 0) {
                userActions = readActions(this.database.rawQuery(
                        "SELECT *, p.USER_ID AS P_COL_USER_ID, t.USER_ID,p._ID AS P_ID, t._ID, p.DATE AS P_DATE, t.DATE  FROM PENDING_ACTIONS p INNER JOIN USER_TEMP t ON p.TARGET_USER_ID = t._ID " +
                        " WHERE p.USER_ID =? AND p.ACTION =? AND p.STATE = '0' ORDER BY p.DATE ASC LIMIT " + followsAllowed,
                        new String[]{String.valueOf(user.getUserId()), String.valueOf(1)}));
                if (userActions != null && userActions.size() > 0) {
                    pendingActions.addAll(userActions);
                }
            }
        }
        return pendingActions;
    }

    /**
     * Finds actions dated within the last day whose target is one of the given users, matched on
     * each user's tempId, the USER_TEMP _ID that TARGET_USER_ID holds. GROUP BY gives at most one
     * row per target. Returns null for a null or empty list and when no row matches.
     */
    public ArrayList<PendingAction> getActionsForUsers(ArrayList<TempUsers> users) {
        if (users == null || users.size() == 0) {
            return null;
        }
        int size = users.size();
        String[] tempIds = new String[size];
        int i = 0;
        Iterator<TempUsers> it = users.iterator();
        while (it.hasNext()) {
            // getTempId is the long taken from _ID, so a TempUsers that was never given one binds
            // 0 here.
            tempIds[i] = String.valueOf(it.next().getTempId());
            i++;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String cutoffDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(calendar.getTimeInMillis()));
        // One placeholder per user keeps the placeholder count equal to the argument array: three
        // users give IN (?,?,?), bound to their three tempIds.
        String sql = (("SELECT *, p.USER_ID AS P_COL_USER_ID, t.USER_ID,p._ID AS P_ID, t._ID, p.DATE AS P_DATE, t.DATE  FROM PENDING_ACTIONS p INNER JOIN USER_TEMP t ON p.TARGET_USER_ID = t._ID WHERE " +
                "p.TARGET_USER_ID IN " +
                "(") + TextUtils.join(",", Collections.nCopies(size, "?"))) + ") AND p.DATE >= '" + cutoffDate + "'";
        Cursor cursor = this.database.rawQuery(sql + " GROUP BY p.TARGET_USER_ID ORDER BY p.DATE DESC", tempIds);
        if (cursor != null) {
            return readActions(cursor);
        }
        return null;
    }

    /**
     * Pages 40 rows at a time. A null beforeDate gives the newest page; otherwise only rows dated
     * strictly before beforeDate are returned. Passing the last row's P_DATE fetches the next page, and
     * rows sharing that exact date are not repeated.
     */
    public List<PendingAction> getActionsPage(String userId, String beforeDate) {
        // Both branches select the same joined columns, so readActions can read either cursor; an
        // empty page gives null.
        Cursor cursor;
        if (beforeDate == null) {
            cursor = this.database.rawQuery("" +
                            "SELECT *, p.USER_ID AS P_COL_USER_ID, t.USER_ID, p._ID AS P_ID, t._ID, p.DATE AS P_DATE, t.DATE  FROM PENDING_ACTIONS p INNER JOIN USER_TEMP t ON p.TARGET_USER_ID = t._ID " +
                            "WHERE p.USER_ID = ?" +
                            " ORDER BY DATE DESC LIMIT 40",
                    new String[]{String.valueOf(userId)});
        } else {
            cursor = this.database.rawQuery(
                    "SELECT *, p.USER_ID AS P_COL_USER_ID, t.USER_ID, p._ID AS P_ID, t._ID, p.DATE AS P_DATE, t.DATE  FROM PENDING_ACTIONS p INNER JOIN USER_TEMP t ON p.TARGET_USER_ID = t._ID " +
                            "WHERE p.USER_ID = ?" +
                            " AND p.DATE < ?" +
                            " ORDER BY p.DATE DESC LIMIT 40",
                    new String[]{String.valueOf(userId), beforeDate});
        }
        if (cursor != null) {
            return readActions(cursor);
        }
        return null;
    }

    /**
     * Queues an action by userId against the USER_TEMP row for targetUserId. Returns false without
     * writing when findTempId gives -1, so the target must already be in USER_TEMP.
     */
    public boolean addAction(String userId, String targetUserId, int action) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("DATE", AccountDrawer.formatDateTime(new Date()));
        contentValues.put("USER_ID", userId);
        contentValues.put("ACTION", action);
        contentValues.put("TARGET_USER_ID", targetUserId);
        // The new TempUsersDao shares this handle; if findTempId reopens the database, only that
        // DAO keeps the new handle.
        int tempId = new TempUsersDao(this.context, this.database).findTempId(this.context, targetUserId);
        if (tempId != -1) {
            // Replaces the external id put above with the local _ID, because the reads join
            // TARGET_USER_ID to USER_TEMP._ID.
            contentValues.put("TARGET_USER_ID", tempId);
            try {
                this.database.insert("PENDING_ACTIONS", null, contentValues);
                return true;
            } catch (Exception unused) {
                return false;
            }
        }
        return false;
    }
}
