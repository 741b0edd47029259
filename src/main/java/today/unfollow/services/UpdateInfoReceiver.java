/*
 * Receiver held by a screen that reacts to "refresh_data" broadcasts: it either forwards the
 * message to MainBaseActivity's refresh handler or shows it as a toast.
 */
package today.unfollow.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import today.unfollow.activities.MainBaseActivity;

/**
 * Broadcast listener used to update the main activity
 */
public class UpdateInfoReceiver extends BroadcastReceiver {
  private Activity activity;
  /**
   * The action string this receiver acts on; any other action is ignored.
   */
  public static String refreshAction = "refresh_data";

  public UpdateInfoReceiver(Activity activity) {
    this.activity = activity;
  }

  @Override public void onReceive(Context context, Intent intent) {
    if (intent.getAction() != null && intent.getAction().equals(refreshAction)) {
      String message = intent.getStringExtra("message");
      // Unless "messageonly" is true, the activity is cast to MainBaseActivity, so it must be one
      // or the cast throws.
      if (!intent.getBooleanExtra("messageonly", false)) {
        ((MainBaseActivity) activity).onRefreshDone(message);
      } else {
        // In message-only mode a toast appears only while the activity is resumed and the message
        // is not null.
        if (activity.isResumed() && message != null) {
          Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
      }
    }
  }
}
