/*
 * Works through the queue of pending follow and unfollow actions stored in the shared SQLite
 * database, performing each one on Instagram in turn. Before reading the queue it prunes old
 * actions and old work-log rows. Each action's outcome is written back to the queue, and if the
 * account's profile is stored it is also recorded as a work-log entry. The action is then
 * broadcast locally and shown in the caller's progress notification. A random pause separates
 * consecutive actions, so the method blocks for several seconds per action and must run off the
 * main thread.
 */
package today.unfollow.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dev.niekirk.com.instagram4android.requests.payload.StatusResult;

import app.core.instagram.InstagramActions;
import app.common.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.PendingActionDao;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.sqli.twitter.UserProfile;
import today.unfollow.sqli.twitter.WorkLogStore;
import today.unfollow.unfollowtools.R;

/**
 * Run pending actions (unfollows / follows actually)
 */
public class ActionProcessor {
  /**
   * The builder passed in should be the one already posted under notification id 2, because every
   * progress update here re-posts it under that id.
   */
  public void processActions(Context context, NotificationManager notificationManager,
      NotificationCompat.Builder notificationBuilder) {
    // The name and version match those used by the login and refresh services, so all of them open
    // the same database.
    DatabaseHelper helper =
        DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
    SQLiteDatabase db = helper.openWritableDatabase();
    PendingActionDao pendingActionDao = new PendingActionDao(context, db);
    // Pruning runs before the queue is read, so actions removed here are never attempted.
    pendingActionDao.deleteOldActions();
    WorkLogStore workLogStore = new WorkLogStore(context, db);
    workLogStore.clearOldWorks();

    List<PendingAction> pendingActions = new PendingActionDao(context, db).getPendingActions();
    if (pendingActions != null && pendingActions.size() > 0) {
      for (PendingAction pendingAction : pendingActions) {
        UserProfile userProfile =
            new UserFfDao(context, db).getUser(pendingAction.getUserId());
        // The action runs even when no profile is stored for the account; the profile only decides
        // whether the outcome is recorded.
        StatusResult statusResult =
            InstagramActions.performAction(new WeakReference<>(context), pendingAction.getAction(),
                pendingAction.getUserId(), pendingAction.getTargetUser().getUserIdValue());

        LogResult logResult = null;

        // Without a stored profile the action is neither marked completed nor failed, nor logged,
        // but it is still broadcast and counted in the progress.
        if (userProfile != null) {
          logResult = new LogResult();
          logResult.setFollowersBefore(userProfile.getFollowersCount());
          logResult.setFollowingBefore(userProfile.getFollowingCount());

          // Any status starting with "ok" counts as success; a null result always takes the
          // failure branch.
          if (statusResult != null && statusResult.getStatus().startsWith("ok")) {
            pendingActionDao = new PendingActionDao(context, db);
            pendingActionDao.markCompleted(pendingAction.getPendingId());

            // The state set here travels in the broadcast below: 1 for success, -1 for failure, -2
            // for failure flagged as spam.
            pendingAction.setState(1);

            logResult.setStatus("pending_action_success");
            logResult.setMessage("");
          } else {

            // The server's message and feedback fields are stored only when a message is present;
            // otherwise a fixed error text is stored and no spam flag is set.
            if (statusResult != null && statusResult.getMessage() != null) {
              new PendingActionDao(context, db).markFailed(pendingAction.getPendingId(),
                  statusResult.getMessage(), statusResult.getFeedback_message(),
                  statusResult.getFeedback_title(), statusResult.isSpam());
              logResult.setMessage(statusResult.getMessage());
            } else {
              new PendingActionDao(context, db).markFailed(pendingAction.getPendingId(),
                  "An error occured", null, null, false);
              logResult.setMessage("An error occured");
            }

            logResult.setStatus("pending_action_failed");

            pendingAction.setState(-1);

            // On spam, the account's pending actions are cancelled
            if (statusResult != null && statusResult.isSpam()) {
              pendingActionDao = new PendingActionDao(context, db);
              // The account's remaining actions are cancelled in the database, but the list
              // already loaded here is still iterated to its end.
              pendingActionDao.cancelPending(userProfile.getUserId());
              pendingAction.setState(-2);
            }
          }

          logResult.setAttemptCount(1);
          logResult.setBatchSize(1);

          workLogStore = new WorkLogStore(context, db);
          // The log's success flag is 1 only when the status contains "success", which here means
          // "pending_action_success".
          workLogStore.insertWork(app.broadcast.AppUtils.PENDING_ACTION_WORKER_TAG,
              logResult.getStatus().contains("success") ? 1 : 0,
              AppUtils.logResultToJson(logResult));
        }

        // Broadcast the result of the action
        Intent intent = new Intent("manage_action_logs");
        Bundle bundle = new Bundle();
        // The action is always sent, with its updated state; the error message is added only when
        // the call returned a result.
        bundle.putParcelable("pending_action", pendingAction);
        if (statusResult != null) {
          bundle.putString("error_message", statusResult.getMessage());
        }
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        Random random = new Random();
        // nextInt(7001) yields 0 to 7000, so the pause is 3000 to 10000 ms.
        int delay = 3000 + random.nextInt(7001);

        // This rises with the action's place in the list. For example, 4 actions give 25, 50, 75
        // and 100, and 1 action gives 100.
        int progressPercent = 100 - (pendingActions.size() - 1 - pendingActions.indexOf(pendingAction)) * 100 / pendingActions.size();
        // Caps the value at the progress bar's maximum.
        if (progressPercent > 100) progressPercent = 100;

        if (userProfile != null && pendingAction.getTargetUser() != null) {
          // Action code 0 selects the unfollow text; every other code selects the follow text.
          String message =
              pendingAction.getAction() == 0 ? context.getString(
                  R.string.pending_action_unfollow, "@" + userProfile.getScreenName(),
                  "@" + pendingAction.getTargetUser().getScreenName())
                  : context.getString(R.string.pending_action_follow,
                      "@" + userProfile.getScreenName(), "@" + pendingAction.getTargetUser().getScreenName());
          notificationBuilder.setSubText(message);
        }

        notificationBuilder.setProgress(100, progressPercent, false);
        // Id 2 is the id the action service started in the foreground with, so this replaces that
        // notification rather than adding one.
        notificationManager.notify(2, notificationBuilder.build());

        // Wait a random delay before the next action
        SystemClock.sleep(delay);
      }
    }
    // Runs even when the queue is empty, so the bar always ends full.
    notificationBuilder.setProgress(100, 100, false);
    notificationManager.notify(2, notificationBuilder.build());
  }
}
