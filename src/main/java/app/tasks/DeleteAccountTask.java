/*
 * Deletes one account's local data on a worker thread. The profile row goes through UserFfDao, the
 * pending lists through PendingUnfollowDao, and the follower/following rows through a direct
 * delete on USER_FFLOGS. The caller is told nothing when the task finishes.
 */
package app.tasks;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.PendingUnfollowDao;
import today.unfollow.sqli.twitter.UserFfDao;

/**
 * Removes a stored account that is not the current one: its profile row, its pending
 * follow/unfollow lists and its stored follower/following lists.
 */
public class DeleteAccountTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private String userId;

    public DeleteAccountTask(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // This opens the same shared database as the other tasks.
        SQLiteDatabase db = DatabaseHelper.getInstance(activity.getApplicationContext(), "ff_instagram_sqli", null, 4)
                .openWritableDatabase();
        new UserFfDao(activity, db).deleteUser(userId);
        new PendingUnfollowDao(activity, db).deletePendingUnfollow(userId);
        // Every USER_FFLOGS row of the account matches, and the id is bound as an argument rather
        // than put into the SQL text.
        db.delete("USER_FFLOGS", "USER_ID = ?", new String[] { userId });
        return null;
    }
}
