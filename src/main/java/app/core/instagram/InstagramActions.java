/*
 * Sends one follow or unfollow through the Instagram4Android client of a given stored account,
 * which comes from AccountSession.getUserById rather than the shared SocialConnectionActivity
 * client, so any stored account can act. On an "ok" status it updates local state: an
 * ActionHistory row, and the PendingUnfollowDao row keyed by the account, with the target moved
 * between its follows and unfollowing id lists. It sends a network request and writes SQLite, so
 * it must run off the main thread.
 */
package app.core.instagram;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.requests.InstagramFollowRequest;
import dev.niekirk.com.instagram4android.requests.InstagramUnfollowRequest;
import dev.niekirk.com.instagram4android.requests.payload.StatusResult;

import account.drawer.AccountSession;
import app.common.util.AppUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import today.unfollow.sqli.twitter.ActionHistory;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.FollowAction;
import today.unfollow.sqli.twitter.PendingUnfollow;
import today.unfollow.sqli.twitter.PendingUnfollowDao;

/**
 * Sends one follow or unfollow for a stored account. Runs on a worker thread.
 */
public class InstagramActions {

    /**
     * action 0 unfollows targetUserId (the target's pk), any other value follows it. Returns null
     * when the account is gone or the request fails, and a "fail" / "login_required" status when
     * the account's session is not logged in. A success is recorded in the action history (the
     * hourly and daily limits count it) and in the account's pending follow/unfollow lists, so the
     * lists change before the next refresh.
     */
    public static StatusResult performAction(WeakReference<Context> contextRef, int action, String userId, String targetUserId) {
        // The context is read once and serves both the session lookup and the database helper
        // below.
        Context context = contextRef.get();
        Instagram4Android client;
        try {
            client = AccountSession.getUserById(context, userId);
        } catch (Exception e) {
            // Any failure to load the stored session gives null, the same as a failed request.
            return null;
        }
        if (client == null || !client.isLoggedIn()) {
            StatusResult loginRequired = new StatusResult();
            loginRequired.setStatus("fail");
            loginRequired.setMessage("login_required");
            return loginRequired;
        }
        // This parse is outside both try blocks, so a targetUserId that is not a decimal number
        // throws NumberFormatException to the caller.
        long pk = Long.parseLong(targetUserId);
        StatusResult result;
        try {
            // The same pk feeds both request types; only action decides which one is sent.
            result = client.sendRequest(action == 0 ? new InstagramUnfollowRequest(pk) : new InstagramFollowRequest(pk));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Only a status starting with "ok" is recorded. Any other status returns the result
        // untouched, with no database change.
        if (result != null && result.getStatus().startsWith("ok")) {
            // The name and version match every other DatabaseHelper.getInstance call in these
            // files, so all of them open the same database.
            SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4)
                    .openWritableDatabase();
            FollowAction followAction = new FollowAction();
            followAction.setAction(action);
            followAction.setTargetUserId(targetUserId);
            new ActionHistory(context, db).recordAction(followAction, userId);

            // The target is wrapped as a one-element array so the set helpers can work on it. For
            // example, an unfollow of pk 42 from follows [7, 42] passes [42] as the ids to take
            // out of follows and to add to unfollowing.
            long[] target = new long[]{pk};
            PendingUnfollowDao pendingUnfollowDao = new PendingUnfollowDao(context, db);
            PendingUnfollow pending = pendingUnfollowDao.getPendingUnfollow(userId);
            // A missing row counts as two empty lists, so an account's first action starts from
            // nothing.
            long[] follows = pending != null ? AppUtils.idsFromJson(pending.getTmpFollowsId()) : new long[0];
            long[] unfollowing = pending != null ? AppUtils.idsFromJson(pending.getTmpUnfollowingId()) : new long[0];
            if (action == 0) {
                follows = AppUtils.differenceOfIds(follows, target);
                unfollowing = AppUtils.unionOfIds(unfollowing, target);
            } else {
                follows = AppUtils.unionOfIds(follows, target);
                unfollowing = AppUtils.differenceOfIds(unfollowing, target);
            }
            if (pending == null) {
                // Every list column is NOT NULL, so the unused ones are stored empty.
                pendingUnfollowDao.insertPendingUnfollow(AppUtils.idsToJson(follows), AppUtils.idsToJson(unfollowing),
                        "[]", "[]", "[]", "[]", userId);
            } else {
                // Only the two changed lists are passed; the other four list arguments are null
                // here.
                pendingUnfollowDao.updatePendingUnfollow(AppUtils.idsToJson(follows), AppUtils.idsToJson(unfollowing),
                        null, null, null, null, userId);
            }
        }
        // The library result is returned even when its status is not ok, so callers tell failure
        // apart by its status.
        return result;
    }
}
