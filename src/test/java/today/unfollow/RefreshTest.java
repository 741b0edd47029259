/*
 * Checks what a refresh stores and how the stored lists read back. AccountDrawer.getUserIds
 * returns the ids of one list type, optionally limited to a date range. The tests cover the first
 * snapshot and how it splits, an unfollower found by a second refresh along with its notification,
 * filtering by pending actions and the whitelist, and closing of the pending-unfollow lookup.
 */
package today.unfollow;

import static app.broadcast.AppUtils.DISPLAY_WHITELIST_KEY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import account.drawer.AccountDrawer;
import app.common.util.AppUtils;

import java.util.Arrays;
import java.util.Date;

import today.unfollow.sqli.twitter.FfLog;
import today.unfollow.sqli.twitter.FfLogDao;
import today.unfollow.sqli.twitter.PendingUnfollowDao;
import today.unfollow.sqli.twitter.WhitelistDao;

public class RefreshTest extends AppTestBase {

    private long[] ids(int listType, String start, String end) {
        long[] ids = new AccountDrawer(app).getUserIds(SAM_ID, listType, start, end);
        // Sorting lets the expected arrays be written in ascending order, whatever order
        // getUserIds returns.
        Arrays.sort(ids);
        return ids;
    }

    /** A manual refresh stores both lists and their differences; a second one finds who left. */
    @Test
    public void refreshStoresListsAndReportsAnUnfollower() throws Exception {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        FfLog log = new FfLogDao(app, db()).getFfLog(SAM_ID);
        assertEquals(12, AppUtils.idsFromJson(log.getFollowersId()).length);
        assertEquals(9, AppUtils.idsFromJson(log.getFollowingId()).length);
        // List types as used here: 0 is followed but not following back, 2 is fans, and 4 is both
        // ways. Together they cover the 9 followed and 12 followers.
        assertArrayEquals(new long[]{1004, 1005, 1006}, ids(0, null, null));
        assertArrayEquals(new long[]{1002, 1003, 1013, 1014, 1015, 1016}, ids(2, null, null));
        assertArrayEquals(new long[]{1007, 1008, 1009, 1010, 1011, 1012}, ids(4, null, null));
        // The first ten characters of the formatted timestamp are the date. They bound list type 1
        // to today's whole day.
        String day = AccountDrawer.formatDateTime(new Date()).substring(0, 10);
        // The first refresh has no earlier snapshot to compare with, so no unfollower is dated
        // today.
        assertEquals(0, ids(1, day + " 00:00:00", day + " 23:59:59").length);

        // Removing 1009 from account 1001's server-side followers makes the second refresh report
        // it as today's unfollower. The stored follower count drops from 12 to 11.
        removeFromList(1001, "followers", 1009);
        refresh(SAM_ID);
        assertArrayEquals(new long[]{1009}, ids(1, day + " 00:00:00", day + " 23:59:59"));
        assertEquals(11, AppUtils.idsFromJson(new FfLogDao(app, db()).getFfLog(SAM_ID).getFollowersId()).length);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = false;
        // Other notifications may be posted too, so each is scanned for the one titled with the
        // departed account's handle.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && title.toString().startsWith("@theo.grant")) {
                assertEquals("@theo.grant unfollowed you", title.toString());
                // Tapping the notification carries the account id under notificationUnfollowers.
                assertEquals(SAM_ID, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("notificationUnfollowers"));
                shown = true;
            }
        }
        assertTrue("unfollower notification", shown);
    }

    /** Id-set rules: pending follows/unfollows/unblocks and whitelist entries leave the lists until the next refresh. */
    @Test
    public void pendingActionsAndWhitelistFilterTheLists() throws Exception {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        new PendingUnfollowDao(app, db()).insertPendingUnfollow("[1013]", "[1004]", "[]", "[1015]", "[]", "[]", SAM_ID);
        new WhitelistDao(app, db()).insertEntry("1005", 1, SAM_ID);
        new WhitelistDao(app, db()).insertEntry("1014", 0, SAM_ID);
        // Not following back shrinks from 1004, 1005, 1006 to 1006 alone: 1004 is pending and 1005
        // is whitelisted.
        assertArrayEquals(new long[]{1006}, ids(0, null, null));
        // Fans shrink from six to three: 1013 and 1015 are pending and 1014 is whitelisted.
        assertArrayEquals(new long[]{1002, 1003, 1016}, ids(2, null, null));
        // A fan followed while pending is not yet a mutual friend.
        assertArrayEquals(new long[]{1007, 1008, 1009, 1010, 1011, 1012}, ids(4, null, null));

        // With DISPLAY_WHITELIST_KEY on, the whitelisted 1005 and 1014 return while the pending
        // ids stay out.
        app.getSharedPreferences(AccountDrawer.prefsName, 0).edit().putBoolean(DISPLAY_WHITELIST_KEY, true).commit();
        assertArrayEquals(new long[]{1005, 1006}, ids(0, null, null));
        assertArrayEquals(new long[]{1002, 1003, 1014, 1016}, ids(2, null, null));

        // The new refresh replaces the lists, so the pending 1004 is back. 1005 shows because
        // whitelisted ids are still displayed.
        refresh(SAM_ID);
        assertArrayEquals(new long[]{1004, 1005, 1006}, ids(0, null, null));
    }

    /** A refresh looks up the account's pending unfollows; when it has none, that cursor is closed. */
    @Test
    public void refreshClosesTheEmptyPendingUnfollowLookup() {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        // ShadowCloseGuard collects an error for each resource found unclosed, carrying the stack
        // where it was opened. A frame in PendingUnfollowDao means that lookup's cursor was left
        // open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            for (StackTraceElement frame : open.getStackTrace()) {
                assertFalse("cursor left open", frame.getClassName().endsWith("PendingUnfollowDao"));
            }
        }
    }
}
