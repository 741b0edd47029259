/*
 * Checks the action log screen and the unfollow quota computed from HISTORY_ACTIONS. The first
 * test queues an unfollow, which ActionService then performs, and a follow that stays pending. It
 * then reads the rows and the remaining counts the screen shows. The second test writes history
 * rows directly through history() and limits(), and reads ActionHistory.remainingQuota for actions
 * 0 and 1 under several hourly and daily limits.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static today.unfollow.FollowActionsTest.row;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import account.drawer.AccountDrawer;
import account.drawer.AccountSession;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.services.ActionService;
import today.unfollow.sqli.twitter.ActionHistory;
import today.unfollow.sqli.twitter.PendingActionDao;
import today.unfollow.unfollowtools.R;

public class ActionLogsTest extends AppTestBase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void logsListTheActionsUnderTheRemainingFollowsAndUnfollows() {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        PendingActionDao dao = new PendingActionDao(app, db());
        // Action 0 is the unfollow; running ActionService carries it out, while the follow added
        // afterwards stays pending.
        dao.addAction(SAM_ID, "1005", 0);
        runService(new Intent(app, ActionService.class));
        dao.addAction(SAM_ID, "1015", 1);

        MainBaseActivity activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        FollowActionsTest.show(activity, R.id.nav_action_logs);
        RecyclerView logs = activity.findViewById(R.id.lv_users_result);
        // The list and the counters fill in asynchronously, so the test waits until both rows and
        // the unfollow counter have text.
        waitFor(() -> row(logs, "ava.mendes") != null && row(logs, "finn.oak") != null
                && text(activity.getWindow().getDecorView(), R.id.remaining_unfollows).length() > 0);
        assertEquals(activity.getString(R.string.success_unfollows), text(row(logs, "ava.mendes"), R.id.text_user_message));
        assertEquals(activity.getString(R.string.pending_follows), text(row(logs, "finn.oak"), R.id.text_user_message));
        assertEquals("@sam.rivers", text(activity.getWindow().getDecorView(), R.id.account_screen_name));
        // One unfollow done against the default hourly limit of 10 leaves 9; no follow has run, so
        // follows stay at 10.
        assertEquals("9", text(activity.getWindow().getDecorView(), R.id.remaining_unfollows));
        assertEquals("10", text(activity.getWindow().getDecorView(), R.id.remaining_follows));
    }

    private void history(String user, int action, String target, long minutesAgo) {
        ContentValues row = new ContentValues();
        row.put("USER_ID", user);
        row.put("ACTION", action);
        row.put("TARGET_USER_ID", target);
        // Dates go through AccountDrawer.formatDateTime so they are stored in the same format the
        // app writes.
        row.put("DATE", AccountDrawer.formatDateTime(new Date(System.currentTimeMillis() - minutesAgo * 60000)));
        db().insert("HISTORY_ACTIONS", null, row);
    }

    private void limits(int hour, int day) {
        // Limits are kept per account by appending the user id to the preference key.
        app.getSharedPreferences(AccountSession.prefsName, 0).edit()
                .putInt("LIMIT_UNFOLLOW_HOUR" + SAM_ID, hour).putInt("LIMIT_UNFOLLOW_DAY" + SAM_ID, day).commit();
    }

    @Test
    public void quotaCountsEachTargetOnceInsideTheHourAndTheDay() {
        history(SAM_ID, 0, "1", 10);
        history(SAM_ID, 0, "1", 20);
        history(SAM_ID, 0, "2", 50);
        history(SAM_ID, 0, "3", 120);
        history(SAM_ID, 0, "4", 23 * 60);
        history(SAM_ID, 0, "5", 25 * 60);
        history(SAM_ID, 1, "6", 10);
        history("1002", 0, "7", 10);
        ActionHistory quota = new ActionHistory(app, db());

        // Defaults 10 an hour and 50 a day: two targets in the hour, four in the day.
        assertEquals(8, quota.remainingQuota(SAM_ID, 0));
        // Only the action-1 row at 10 minutes counts here, so 10 - 1 = 9; rows of user 1002 never
        // count for SAM_ID.
        assertEquals(9, quota.remainingQuota(SAM_ID, 1));
        limits(10, 5);
        // Daily limit 5: targets 1 to 4 fall inside 24 hours and the 25-hour one does not, so 5 -
        // 4 = 1, below the hourly 10 - 2 = 8.
        assertEquals(1, quota.remainingQuota(SAM_ID, 0));
        limits(3, 50);
        // Hourly limit 3 minus the two targets seen in the last hour (1 and 2; 3 is at 120
        // minutes) leaves 1.
        assertEquals(1, quota.remainingQuota(SAM_ID, 0));
        limits(1, 50);
        // An hourly limit of 1 with two targets already used gives 0, never a negative count.
        assertEquals(0, quota.remainingQuota(SAM_ID, 0));
        // Action 1 reads the same LIMIT_UNFOLLOW keys, so its single target in the hour also uses
        // up the limit of 1.
        assertEquals(0, quota.remainingQuota(SAM_ID, 1));
    }
}
