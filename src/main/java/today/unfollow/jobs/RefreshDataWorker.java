/*
 * Runs one pass of the automatic refresh. It checks the auto-refresh and Wi-Fi-only settings, then
 * builds a progress notification and hands it to AccountRefresher, which advances it while
 * refreshing. Afterwards it prunes old work-log entries, records this run with a success flag and
 * the result as JSON, and broadcasts REFRESH_DONE_KEY so that open screens can reload. Skipped
 * runs and completed runs both return success, so WorkManager does not retry either.
 */
package today.unfollow.jobs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import account.drawer.AccountSession;
import app.broadcast.AppUtils;
import app.broadcast.NetworkUtils;

import java.util.Objects;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.services.AccountRefresher;
import today.unfollow.services.LogResult;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.WorkLogStore;
import today.unfollow.unfollowtools.R;

/**
 * The periodic automatic refresh of every stored account, scheduled from the settings. Skipped
 * when automatic refresh is off, or when it is limited to Wi-Fi and Wi-Fi is not connected.
 */
public class RefreshDataWorker extends Worker {

  public RefreshDataWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull @Override public Result doWork() {
    Context context = getApplicationContext();
    SharedPreferences prefs = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
    // The default of true matches UnfollowToday, which schedules the job when the key is absent.
    if (!prefs.getBoolean(AppUtils.AUTO_REFRESH_KEY, true)) {
      return Result.success();
    }
    if (prefs.getBoolean(AppUtils.WIFI_KEY, false) && !NetworkUtils.isWifiConnected(context)) {
      return Result.success();
    }

    // The same progress notification as RefreshService, but not ongoing: no foreground service
    // removes it when the run ends.
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Notification channels exist only from API 26, and creating one again with the same id does
    // not duplicate it, so this runs on every pass.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel notificationChannel =
          new NotificationChannel("refresh_channel_instagram", "Channel for Instagram refresh",
              NotificationManager.IMPORTANCE_DEFAULT);
      Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannel);
    }
    Intent homeIntent = new Intent(context, MainBaseActivity.class);
    // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents on API 31 and above,
    // while UPDATE_CURRENT reuses the pending intent for request code 0.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, homeIntent,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            : PendingIntent.FLAG_UPDATE_CURRENT);
    NotificationCompat.Builder notificationBuilder =
        new NotificationCompat.Builder(context, "refresh_channel_instagram");
    notificationBuilder.setShowWhen(false);
    notificationBuilder.setContentIntent(contentIntent);
    notificationBuilder.setContentTitle(context.getString(R.string.st_title_refresh_data));
    notificationBuilder.setSmallIcon(R.drawable.notification_icon);
    // A determinate bar at 0 of 100 for AccountRefresher to advance.
    notificationBuilder.setProgress(100, 0, false);

    // A null profile refreshes every stored account not refreshed in the last 15 minutes.
    LogResult logResult =
        new AccountRefresher(context).refresh(null, notificationManager, notificationBuilder);

    // Uses the same name and version as UnfollowToday, which has already created the helper.
    SQLiteDatabase db =
        DatabaseHelper.getInstance(context, "ff_instagram_sqli", null, 4).openWritableDatabase();
    WorkLogStore workLogStore = new WorkLogStore(context, db);
    workLogStore.clearOldWorks();
    // A null result writes no entry, and old entries are cleared either way.
    if (logResult != null) {
      workLogStore.insertWork(AppUtils.REFRESH_DATA_WORKER_TAG,
          logResult.getStatus().contains("success") ? 1 : 0,
          app.common.util.AppUtils.logResultToJson(logResult));
    }

    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AppUtils.REFRESH_DONE_KEY));
    return Result.success();
  }
}
