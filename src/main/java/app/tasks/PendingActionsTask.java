/*
 * Reads one page of queued actions through PendingActionDao.getActionsPage on a worker thread and
 * gives it to ActionLogListener on the main thread. A caller gets older pages by starting a new
 * task with a later page's date as nextMaxId. Each task loads exactly one page.
 */
package app.tasks;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.listeners.ActionLogListener;

import java.util.List;

import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.PendingActionDao;

/**
 * Loads one page (40 rows) of an account's queued actions, newest first, older than nextMaxId (a
 * date; null for the first page), and hands it to the listener on the main thread.
 */
public class PendingActionsTask extends AsyncTask<Void, Void, List<PendingAction>> {

    private Activity activity;
    private String userId;
    private String nextMaxId;
    private ActionLogListener listener;

    public PendingActionsTask(Activity activity, String userId, String nextMaxId, ActionLogListener listener) {
        this.activity = activity;
        this.userId = userId;
        this.nextMaxId = nextMaxId;
        this.listener = listener;
    }

    @Override
    protected List<PendingAction> doInBackground(Void... params) {
        // The same name and version as every other caller, so this is the shared database.
        SQLiteDatabase db = DatabaseHelper.getInstance(activity.getApplicationContext(), "ff_instagram_sqli", null, 4)
                .openWritableDatabase();
        return new PendingActionDao(activity, db).getActionsPage(userId, nextMaxId);
    }

    @Override
    protected void onPostExecute(List<PendingAction> pendingActions) {
        // The listener is called however the activity stands; a null list means there were no
        // rows.
        listener.onActionsLoaded(pendingActions);
    }
}
