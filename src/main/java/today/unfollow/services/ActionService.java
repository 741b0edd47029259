/*
 * Foreground service that runs the pending-action queue: onCreate posts an ongoing notification
 * with an empty progress bar, and each intent hands that notification to ActionProcessor, which
 * advances it as actions finish.
 */
package today.unfollow.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.unfollowtools.R;

/**
 * Service to perform pending actions queued.
 */
public class ActionService extends IntentService {
  /**
   * Built once in onCreate and shared with the processor for every intent, so progress and subtext
   * set during one run remain on the builder for the next.
   */
  private NotificationCompat.Builder notificationBuilder;
  private NotificationManager notificationManager;

  public ActionService() {
    super("ActionService");
  }

  @Override public void onCreate() {
    super.onCreate();

    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    NotificationChannel notificationChannel;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationChannel =
          new NotificationChannel("action_channel_instagram", "Channel for Instagram actions",
              NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(notificationChannel);
    }

    Intent homeIntent = new Intent(getApplicationContext(), MainBaseActivity.class);

    PendingIntent pendingIntent;
    // FLAG_IMMUTABLE only exists from API 23, so older releases get the update flag alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, homeIntent,
          PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    } else {
      pendingIntent =
          PendingIntent.getActivity(getApplicationContext(), 0, homeIntent,
              PendingIntent.FLAG_UPDATE_CURRENT);
    }

    NotificationCompat.Builder notification =
        new NotificationCompat.Builder(this, "action_channel_instagram");
    notification.setShowWhen(false);
    notification.setContentIntent(pendingIntent);
    notification.setContentTitle(getString(R.string.top_notification));
    notification.setSmallIcon(R.drawable.notification_icon);
    notification.setProgress(100, 0, false);
    notification.setOngoing(true);
    notificationBuilder = notification;
    // Id 2 must match the id ActionProcessor uses when it re-posts progress.
    startForeground(2, notification.build());
  }

  @Override protected void onHandleIntent(Intent intent) {
    ActionProcessor actionProcessor = new ActionProcessor();
    // IntentService calls this on its worker thread, one intent at a time, so the processor's
    // sleeps do not block the main thread.
    actionProcessor.processActions(getApplicationContext(), notificationManager, notificationBuilder);
  }
}
