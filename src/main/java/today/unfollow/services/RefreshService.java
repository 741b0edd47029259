/*
 * Foreground service that refreshes the stored data of one account. onCreate posts an ongoing
 * notification with an empty progress bar. Each intent names the account by its "userId" extra;
 * the service loads the stored profile, passes it to AccountRefresher together with the
 * notification so the refresher can report progress, and records the returned result in the work
 * log. It then broadcasts that the refresh is done and fills the progress bar, even when no user
 * id was given.
 */
package today.unfollow.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.util.AppUtils;

import java.util.Objects;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.sqli.twitter.UserProfile;
import today.unfollow.sqli.twitter.WorkLogStore;
import today.unfollow.unfollowtools.R;

/**
 * Refreshes the data of an account
 */
public class RefreshService extends IntentService {
  /**
   * Created once in onCreate and reused for every intent the service handles.
   */
  private NotificationCompat.Builder notificationBuilder;
  private NotificationManager notificationManager;

  public RefreshService() {
    super("RefreshService");
  }

  @Override public void onCreate() {
    super.onCreate();

    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    String title = getApplicationContext().getString(R.string.st_title_refresh_data);

    NotificationChannel notificationChannel;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationChannel =
          new NotificationChannel("refresh_channel_instagram", "Channel for Instagram refresh",
              NotificationManager.IMPORTANCE_DEFAULT);
      // Channel creation is needed only from API 26, where notifications must belong to a channel.
      Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
    }

    Intent homeIntent = new Intent(getApplicationContext(), MainBaseActivity.class);

    PendingIntent contentIntent;
    // FLAG_IMMUTABLE only exists from API 23, so older releases get the update flag alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, homeIntent,
          PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    } else {
      contentIntent =
          PendingIntent.getActivity(getApplicationContext(), 0, homeIntent,
              PendingIntent.FLAG_UPDATE_CURRENT);
    }

    NotificationCompat.Builder notification =
        new NotificationCompat.Builder(this, "refresh_channel_instagram");
    notification.setShowWhen(false);
    notification.setContentIntent(contentIntent);
    notification.setContentTitle(title);
    notification.setSmallIcon(R.drawable.notification_icon);
    notification.setProgress(100, 0, false);
    notification.setOngoing(true);
    notificationBuilder = notification;
    // Uses id 1, distinct from the action service's id 2, so the two notifications can be shown
    // together.
    startForeground(1, notification.build());
  }

  @Override protected void onHandleIntent(Intent intent) {
    DatabaseHelper helper =
        DatabaseHelper.getInstance(getApplicationContext(), "ff_instagram_sqli", null, 4);
    SQLiteDatabase db = helper.openWritableDatabase();
    WorkLogStore workLogStore = new WorkLogStore(getApplicationContext(), db);
    // Old work-log rows are pruned on every intent, including ones without a user id.
    workLogStore.clearOldWorks();

    if (intent != null && intent.getStringExtra("userId") != null) {
      String userId = intent.getStringExtra("userId");

      // The profile may be null if the id is not stored; it is passed to the refresher as is.
      UserProfile userProfile = new UserFfDao(getApplicationContext(), db).getUser(userId);

      AccountRefresher accountRefresher = new AccountRefresher(getApplicationContext());
      // The refresher gets the same builder and manager, so it can update the notification while
      // it works.
      LogResult logResult = accountRefresher.refresh(userProfile, notificationManager, notificationBuilder);
      if (logResult != null) {
        workLogStore = new WorkLogStore(getApplicationContext(), db);
        // Success is recorded as 1 only when the result status contains "success"; a null result
        // writes no log row.
        workLogStore.insertWork(app.broadcast.AppUtils.REFRESH_DATA_WORKER_TAG,
            logResult.getStatus().contains("success") ? 1 : 0, AppUtils.logResultToJson(logResult));
      }
    }

    // Broadcasts that the refresh is done
    Intent doneIntent = new Intent(app.broadcast.AppUtils.REFRESH_DONE_KEY);
    // The done broadcast and the full progress bar are sent whether or not a refresh ran.
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(doneIntent);
    notificationBuilder.setProgress(100, 100, false);
    // Id 1 re-posts over the foreground notification from onCreate.
    notificationManager.notify(1, notificationBuilder.build());
  }
}
