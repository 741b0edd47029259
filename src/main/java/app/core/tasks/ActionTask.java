/*
 * Writes one whitelist value through AccountDrawer.saveUserAction on a worker thread, then redraws
 * the drawer badges on the main thread. The redraw happens only when the activity is a
 * MainBaseActivity that is not finishing and its drawer shows the menu. When the account list is
 * showing, it is left as it is.
 */
package app.core.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import account.drawer.AccountDrawer;

import today.unfollow.activities.MainBaseActivity;

/**
 * Sets the whitelist value of a target for an account: 1 or 0 adds or updates the entry, -1
 * removes it. The drawer badges are refreshed afterwards while the main menu is showing.
 */
public class ActionTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private String userId;
    private String targetUserId;
    private int whitelistValue;

    public ActionTask(Activity activity, String userId, String targetUserId, int whitelistValue) {
        this.activity = activity;
        this.userId = userId;
        this.targetUserId = targetUserId;
        this.whitelistValue = whitelistValue;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The database write runs here so the UI thread is not blocked.
        new AccountDrawer(activity).saveUserAction(userId, targetUserId, whitelistValue);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // accountListShown is true while the drawer shows the account list instead of the menu.
        if (activity instanceof MainBaseActivity && !activity.isFinishing() && !MainBaseActivity.accountListShown) {
            AccountDrawer.refreshDrawer(activity);
        }
    }
}
