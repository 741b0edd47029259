/*
 * On a worker thread, reads the stored current account id and gets the ids of the list type from
 * AccountDrawer. It cuts one page at pageOffset with pageIds, then loads those users with
 * UserConverters and their queued actions with PendingActionDao. The results are kept in fields
 * and handed to UserLoadListener from onPostExecute. An exception is caught, and its text is
 * passed as error along with whatever was filled before it.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import account.drawer.AccountDrawer;
import account.drawer.AccountSession;
import account.drawer.UserConverters;
import app.listeners.UserLoadListener;

import java.util.ArrayList;

import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.PendingActionDao;
import today.unfollow.sqli.twitter.TempUsers;

/**
 * Loads one page (at most 20) of the stored users of a list type, with their recent queued
 * actions. The dates bound list types 1 and 3 and are null for the others. The listener advances
 * the offset itself.
 */
public class UserLoadTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    /**
     * False means the caller knows there are no more pages; nothing is loaded then.
     */
    private boolean hasMore;
    private UserLoadListener listener;
    private int listType;
    private int pageOffset;
    private String startDate;
    private String endDate;
    /**
     * Starts empty, so a skipped or failed load delivers an empty list. pendingActions stays null
     * in that case.
     */
    private ArrayList<TempUsers> users = new ArrayList<>();
    private ArrayList<PendingAction> pendingActions;
    /**
     * The list's full size; for list type 5 it counts only the verified users.
     */
    private int idsCount;
    private int pageCount;
    private String error;

    public UserLoadTask(Activity activity, boolean hasMore, UserLoadListener listener, int listType, int pageOffset,
                        String startDate, String endDate) {
        this.activity = activity;
        this.hasMore = hasMore;
        this.listener = listener;
        this.listType = listType;
        this.pageOffset = pageOffset;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Nothing more to load: an empty page is delivered.
        if (!hasMore) {
            return null;
        }
        try {
            String userId = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE)
                    .getString("current_user_id", "");
            AccountDrawer accountDrawer = new AccountDrawer(activity);
            long[] ids = accountDrawer.getUserIds(userId, listType, startDate, endDate);
            // List 5 counts and pages over the verified followers only.
            if (listType == 5) {
                ArrayList<TempUsers> verified = UserConverters.loadVerifiedUsersByIds(activity, ids);
                ids = new long[verified.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = Long.parseLong(verified.get(i).getUserIdValue());
                }
            }
            // The count is taken after the type-5 filtering, so paging works over the verified
            // users only.
            idsCount = ids.length;
            long[] page = accountDrawer.pageIds(userId, ids, listType, pageOffset);
            pageCount = page.length;
            users = UserConverters.loadUsersByIds(activity, page);
            SQLiteDatabase db = DatabaseHelper.getInstance(activity.getApplicationContext(), "ff_instagram_sqli", null, 4)
                    .openWritableDatabase();
            pendingActions = new PendingActionDao(activity, db).getActionsForUsers(users);
        } catch (Exception e) {
            e.printStackTrace();
            // toString gives the exception class and its message for the listener to show.
            error = e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // hasMore is worked out from the offset: with 45 ids, offset 20 gives 40 < 45, so true;
        // offset 40 gives 60 < 45, so false.
        listener.onUsersLoaded(users, pendingActions, pageOffset + 20 < idsCount, listType, idsCount, error, pageCount);
    }
}
