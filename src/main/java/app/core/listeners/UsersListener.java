/*
 * Callback through which UserSearchTask hands over a search, on the main thread. When the request
 * fails before anything is stored, users, pendingActions and response arrive as null.
 * whitelistValues arrives as an empty map.
 */
package app.core.listeners;

import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsersResult;

import java.util.ArrayList;
import java.util.HashMap;

import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.TempUsers;

/**
 * Receives the users found by UserSearchTask, their recent queued actions and, by user id, the
 * account's whitelist value (like/dislike) for them.
 */
public interface UsersListener {
    void onUsersLoaded(ArrayList<TempUsers> loadedUsers, ArrayList<PendingAction> pendingActions,
                       HashMap<Long, Integer> whitelistValues, InstagramSearchUsersResult response);
}
