/*
 * Runs follow and unfollow end to end. Taps on list rows add rows to PENDING_ACTIONS, and
 * ActionService works through them within per-account hourly limits. The outcome shows in the
 * server-side account read by readWorld and in each pending row's STATE, MESSAGE and SPAM columns.
 * SettingsTest calls the static helpers openScreen and show to reach a drawer screen. One test
 * swaps InstagramActions.performAction for canned answers to check how each answer is recorded.
 * Another calls the real performAction to check the pending id lists and the login check.
 */
package today.unfollow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import account.drawer.AccountDrawer;
import account.drawer.AccountSession;
import app.common.util.AppUtils;
import app.core.instagram.InstagramActions;
import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.requests.payload.StatusResult;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.services.ActionService;
import today.unfollow.sqli.twitter.ActionHistory;
import today.unfollow.sqli.twitter.FollowAction;
import today.unfollow.sqli.twitter.PendingActionDao;
import today.unfollow.sqli.twitter.PendingUnfollow;
import today.unfollow.sqli.twitter.PendingUnfollowDao;
import today.unfollow.unfollowtools.R;

public class FollowActionsTest extends AppTestBase {

    /** Sam logged in and refreshed once, the main screen open on a drawer item. */
    static MainBaseActivity openScreen(AppTestBase test, int navItem) {
        // Logging in and refreshing before the activity is built gives the lists a stored
        // snapshot, so the screen opens on data instead of starting its own first refresh.
        test.login("sam.rivers", "sunset42");
        test.refresh(SAM_ID);
        MainBaseActivity activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        show(activity, navItem);
        return activity;
    }

    static void show(MainBaseActivity activity, int navItem) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navItem, 0);
        // Idling the main looper runs the work the menu action posted, such as the fragment swap,
        // so the new screen's views exist when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and returns the row showing @username, or null. */
    static View row(RecyclerView list, String username) {
        // A layout is needed before the search: an unlaid RecyclerView has no children. The fixed
        // 1080 by 8000 pixel size is large enough that every row of the short lists used here is
        // bound as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.owner_screen_name);
            // The row shows the handle with an @ prefix, so the username is compared as "@" +
            // username.
            if (name.getText().toString().equals("@" + username)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a button of a row, which must be shown. */
    static void tap(RecyclerView list, String username, int button) {
        // Rows bind only after the list's data arrives, hence the wait. row is then called again,
        // because each call lays the list out anew.
        waitFor(() -> row(list, username) != null);
        View view = row(list, username).findViewById(button);
        // The username is the assertion message, so a failure names the row whose button was
        // hidden.
        assertTrue(username, view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean samFollows(long pk) throws Exception {
        // The check is whether account 1001's server-side following array holds pk as a JSON
        // number.
        return account(readWorld(), 1001).getAsJsonArray("following").contains(new JsonPrimitive(pk));
    }

    private long pending(String where) {
        // The where clause is raw SQL over PENDING_ACTIONS columns.
        return DatabaseUtils.queryNumEntries(db(), "PENDING_ACTIONS", where);
    }

    @Test
    public void rowButtonsQueueActionsThatTheServicePerformsUntilTheHourlyLimit() throws Exception {
        MainBaseActivity activity = openScreen(this, R.id.nav_no_follow_back);
        // With an hourly unfollow limit of 1, the service performs the first unfollow and leaves
        // any later one queued.
        app.getSharedPreferences(AccountSession.prefsName, 0).edit().putInt("LIMIT_UNFOLLOW_HOUR" + SAM_ID, 1).commit();
        RecyclerView list = activity.findViewById(R.id.lv_users_result);

        tap(list, "ava.mendes", R.id.button_action_follow_unfollow);
        // The tap only queues: before any service runs there is one row in STATE 0 with ACTION 0,
        // an unfollow.
        assertEquals(1, pending("STATE = 0 AND ACTION = 0"));
        // Running the started ActionService performs that unfollow. 1005 leaves the server's
        // following list and its row moves to STATE 1.
        runStartedServices();
        assertFalse(samFollows(1005));
        assertEquals(1, pending("STATE = 1"));
        TextView done = row(list, "ava.mendes").findViewById(R.id.action_done);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(activity.getString(R.string.added_to_stack), done.getText().toString());

        // One unfollow an hour: the next one stays queued and the world keeps it.
        tap(list, "kai_hollow", R.id.button_action_follow_unfollow);
        runStartedServices();
        assertTrue(samFollows(1006));
        assertEquals(1, pending("STATE = 0"));

        // Follows count apart: a fan is followed.
        show(activity, R.id.nav_fan);
        // The fan screen replaces the fragment, so the list view is looked up again instead of
        // reusing the old one.
        RecyclerView fans = activity.findViewById(R.id.lv_users_result);
        tap(fans, "finn.oak", R.id.button_action_follow_unfollow);
        runStartedServices();
        assertTrue(samFollows(1015));
    }

    /** The server's answer to an action, by target pk (none: the request failed). */
    @Implements(InstagramActions.class)
    public static class ServerAnswers {
        /**
         * Keyed by the target pk as a string. The map is static, so the test that uses it clears
         * it before filling it.
         */
        static final Map<String, String> ANSWERS = new HashMap<>();

        @Implementation
        protected static StatusResult performAction(WeakReference<Context> context, int action, String userId, String target) {
            // Gson parses each answer into a StatusResult, including the unquoted keys and single
            // quotes used by the test. A pk with no entry returns null, which the processor
            // records as a failure.
            return ANSWERS.containsKey(target) ? new Gson().fromJson(ANSWERS.get(target), StatusResult.class) : null;
        }
    }

    private String stateOf(String pk) {
        // STATE, MESSAGE and SPAM are joined with single spaces, and a null MESSAGE becomes empty.
        // A done row with no message therefore reads "1  0", with two spaces. Pending rows hold
        // the USER_TEMP row id, hence the join to find them by pk.
        return DatabaseUtils.stringForQuery(db(), "SELECT p.STATE || ' ' || IFNULL(p.MESSAGE, '') || ' ' || p.SPAM FROM PENDING_ACTIONS p"
                + " JOIN USER_TEMP t ON p.TARGET_USER_ID = t._ID WHERE t.USER_ID = ?", new String[]{pk});
    }

    /**
     * instrumentedPackages has Robolectric instrument app.core.instagram, so the static
     * ServerAnswers.performAction replaces the real one for this test.
     */
    @Test
    @Config(shadows = ServerAnswers.class, instrumentedPackages = "app.core.instagram")
    public void processorMarksEachAnswerAndSpamCancelsTheAccountsPendingActions() {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        ServerAnswers.ANSWERS.clear();
        ServerAnswers.ANSWERS.put("1004", "{status: 'ok'}");
        ServerAnswers.ANSWERS.put("1005", "{status: 'fail', message: 'feedback_required'}");
        ServerAnswers.ANSWERS.put("1007", "{status: 'fail', message: 'blocked', spam: true}");
        PendingActionDao dao = new PendingActionDao(app, db());
        // Three unfollows (action 0) are queued. 1004 answers ok, 1005 is refused with a message,
        // and 1006 has no answer at all.
        for (String pk : new String[]{"1004", "1005", "1006"}) {
            dao.addAction(SAM_ID, pk, 0);
        }
        runService(new Intent(app, ActionService.class));
        // Expected: STATE 1 with an empty message for ok; -1 with the server's message for a
        // refusal; -1 with the app's fallback text when nothing came back. SPAM stays 0 in all
        // three.
        assertEquals("1  0", stateOf("1004"));
        assertEquals("-1 feedback_required 0", stateOf("1005"));
        assertEquals("-1 An error occured 0", stateOf("1006"));

        // One action an hour and a follow already done: only the unfollow runs, and its spam
        // answer cancels the follow still waiting.
        app.getSharedPreferences(AccountSession.prefsName, 0).edit().putInt("LIMIT_UNFOLLOW_HOUR" + SAM_ID, 1).commit();
        FollowAction done = new FollowAction();
        done.setAction(1);
        done.setTargetUserId("1");
        new ActionHistory(app, db()).recordAction(done, SAM_ID);
        dao.addAction(SAM_ID, "1007", 0);
        // The follow, action 1, is queued after the unfollow, so it is still waiting when the
        // unfollow's spam answer is handled.
        dao.addAction(SAM_ID, "1015", 1);
        runService(new Intent(app, ActionService.class));
        // The refused unfollow keeps the server's message and gets SPAM 1. The waiting follow ends
        // in STATE -2 with no message and SPAM 0, set apart from the -1 of a failed request.
        assertEquals("-1 blocked 1", stateOf("1007"));
        assertEquals("-2  0", stateOf("1015"));
    }

    @Test
    public void performActionKeepsThePendingListsInStepAndNeedsALoggedInSession() throws Exception {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        // This test has no @Config, so these calls go to the real performAction and reach the
        // server-side account.
        WeakReference<Context> context = new WeakReference<>(app);
        PendingUnfollowDao lists = new PendingUnfollowDao(app, db());

        // Action 0 unfollows. 1005 enters the temporary unfollowing list and drops out of list
        // type 0, which RefreshTest shows holding 1004, 1005 and 1006 after a refresh.
        assertEquals("ok", InstagramActions.performAction(context, 0, SAM_ID, "1005").getStatus());
        PendingUnfollow pending = lists.getPendingUnfollow(SAM_ID);
        assertArrayEquals(new long[]{1005}, AppUtils.idsFromJson(pending.getTmpUnfollowingId()));
        assertArrayEquals(new long[0], AppUtils.idsFromJson(pending.getTmpFollowsId()));
        long[] notFollowingBack = new AccountDrawer(app).getUserIds(SAM_ID, 0, null, null);
        Arrays.sort(notFollowingBack);
        assertArrayEquals(new long[]{1004, 1006}, notFollowingBack);

        // Following the same pk again moves it out of the unfollowing list and into the follows
        // list, so it is not left in both.
        assertEquals("ok", InstagramActions.performAction(context, 1, SAM_ID, "1005").getStatus());
        pending = lists.getPendingUnfollow(SAM_ID);
        assertArrayEquals(new long[0], AppUtils.idsFromJson(pending.getTmpUnfollowingId()));
        assertArrayEquals(new long[]{1005}, AppUtils.idsFromJson(pending.getTmpFollowsId()));
        assertTrue(samFollows(1005));

        // A refused action is not counted against the limits.
        assertEquals("fail", InstagramActions.performAction(context, 1, SAM_ID, "9999").getStatus());
        // Only the two accepted actions are in HISTORY_ACTIONS; the refused follow of 9999 adds
        // none.
        assertEquals(2, DatabaseUtils.queryNumEntries(db(), "HISTORY_ACTIONS"));

        // The stored session is marked logged out and written back to USER_FF's INSTAGRAM4A
        // column, which the next call reads, as its result shows.
        Instagram4Android client = AccountSession.getUserById(app, SAM_ID);
        client.setLoggedIn(false);
        ContentValues session = new ContentValues();
        session.put("INSTAGRAM4A", AccountSession.toJson(client));
        db().update("USER_FF", session, "USER_ID = ?", new String[]{SAM_ID});
        // With the session logged out the call returns fail with login_required, and the server is
        // left unchanged: 1004 is still followed.
        StatusResult result = InstagramActions.performAction(context, 0, SAM_ID, "1004");
        assertEquals("fail login_required", result.getStatus() + " " + result.getMessage());
        assertTrue(samFollows(1004));
    }
}
