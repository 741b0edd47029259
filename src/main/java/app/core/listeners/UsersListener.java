package app.core.listeners;

import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsersResult;

import java.util.ArrayList;
import java.util.HashMap;

import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.TempUsers;

/**
 * Receives the users found by UserSearchTask, their recent queued actions and, by user id, 1 when
 * the account follows them and 0 otherwise.
 */
public interface UsersListener {
    void onUsersLoaded(ArrayList<TempUsers> loadedUsers, ArrayList<PendingAction> pendingActions,
                       HashMap<Long, Integer> usersFStatus, InstagramSearchUsersResult response);
}
