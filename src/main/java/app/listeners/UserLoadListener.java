/*
 * Called from UserLoadTask.onPostExecute. hasMore tells whether another page of 20 exists, and
 * error holds the exception text or null.
 */
package app.listeners;

import java.util.ArrayList;

import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.TempUsers;

/**
 * Receives one page of a user list from UserLoadTask, on the main thread.
 */
public interface UserLoadListener {
    void onUsersLoaded(ArrayList<TempUsers> users, ArrayList<PendingAction> pendingActions, boolean hasMore, int type,
                       int totalCount, String error, int pageCount);
}
