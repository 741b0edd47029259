/*
 * Runs the text search with the shared client, first reconnecting it from the current account if
 * it is missing or logged out. It stores the users found as TempUsers rows through UserConverters,
 * then reads their queued actions and the account's whitelist map. All four results reach
 * UsersListener on the main thread. Fields never reached stay null, except whitelistValues, which
 * starts empty.
 */
package app.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import dev.niekirk.com.instagram4android.requests.InstagramSearchUsersRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsersResult;

import app.core.listeners.UsersListener;
import account.drawer.AccountDrawer;
import account.drawer.AccountSession;
import account.drawer.UserConverters;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.PendingActionDao;
import today.unfollow.sqli.twitter.TempUsers;

/**
 * Searches users by text. The users found are stored in USER_TEMP, so actions can be queued for
 * them, and handed to the listener with their recent queued actions and like/dislike state.
 */
public class UserSearchTask extends AsyncTask<Void, Void, InstagramSearchUsersResult> {

    private String query;
    private UsersListener listener;
    private WeakReference<Context> contextRef;
    private ArrayList<TempUsers> users;
    private ArrayList<PendingAction> pendingActions;
    /**
     * Starts empty, so the listener gets a map even when the search fails.
     */
    private HashMap<Long, Integer> whitelistValues = new HashMap<>();

    public UserSearchTask(WeakReference<Context> contextWeakReference, UsersListener usersListener, String query) {
        this.query = query;
        this.listener = usersListener;
        this.contextRef = contextWeakReference;
    }

    @Override
    protected InstagramSearchUsersResult doInBackground(Void... params) {
        InstagramSearchUsersResult result;
        try {
            Context context = contextRef.get();
            if (SocialConnectionActivity.instagramClient == null || !SocialConnectionActivity.instagramClient.isLoggedIn()) {
                SocialConnectionActivity.instagramClient = AccountSession.getCurrentUser(context);
            }
            result = SocialConnectionActivity.instagramClient.sendRequest(new InstagramSearchUsersRequest(query));
            // A null result skips storage, so users and pendingActions reach the listener as null.
            if (result != null) {
                // The conversion empties each friendship_status map, so it runs once.
                users = UserConverters.saveTempUsers(context, UserConverters.searchResultsToTempUsers(result.getUsers()));
                SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4)
                        .openWritableDatabase();
                // The actions are matched against the rows that saveTempUsers returned.
                pendingActions = new PendingActionDao(context, db).getActionsForUsers(users);
                // The rows' list state (like/dislike) by target, as the user lists read it.
                whitelistValues = new AccountDrawer(context).getWhitelistValueMap(
                        context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE).getString("current_user_id", ""));
            }
        } catch (Exception e) {
            // An exception after some fields were set still hands those fields over, next to a
            // null result.
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(InstagramSearchUsersResult result) {
        listener.onUsersLoaded(users, pendingActions, whitelistValues, result);
    }
}
