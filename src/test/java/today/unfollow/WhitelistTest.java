/*
 * Tests liking and disliking users; WhitelistDao stores an action value for each user, 1 for a
 * like and 0 for a dislike. valueOf reads the stored value, page finds the root view of the shown
 * screen or of one whitelist tab, and press clicks a floating button and advances the main looper
 * past the screen change. The test likes and dislikes users from the plain lists and checks both
 * tabs. It then adds a user through each tab's sub-list and removes a like from its tab.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static today.unfollow.FollowActionsTest.row;
import static today.unfollow.FollowActionsTest.show;
import static today.unfollow.FollowActionsTest.tap;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.time.Duration;

import app.broadcast.AppUtils;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.sqli.twitter.WhitelistDao;
import today.unfollow.sqli.twitter.WhitelistEntry;
import today.unfollow.unfollowtools.R;

public class WhitelistTest extends AppTestBase {

    private Integer valueOf(String pk) {
        WhitelistEntry entry = new WhitelistDao(app, db()).getEntry(SAM_ID, pk);
        // A missing entry gives null, which waitForValue uses to wait for a removal.
        return entry == null ? null : entry.getActionValue();
    }

    /** Waits for the ActionTask of a tap to store the value (null: no entry). */
    private void waitForValue(String pk, Integer value) {
        // Objects.equals also counts null as equal to null.
        waitFor(() -> java.util.Objects.equals(valueOf(pk), value));
    }

    /** The root of a list screen: a whitelist tab (8 liked, 9 disliked), or the shown screen (-1). */
    private static View page(MainBaseActivity activity, int type) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_app_container);
        if (type < 0) {
            return shown.getView();
        }
        // The tabs are child fragments of the shown screen, told apart by ACTION_TYPE_KEY in their
        // arguments, so every child must have arguments.
        for (Fragment page : shown.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt(AppUtils.ACTION_TYPE_KEY) == type) {
                return page.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static RecyclerView list(View page) {
        return page.findViewById(R.id.lv_users_result);
    }

    /** Taps a floating button of a list screen; the next screen comes 350 ms later. */
    private static void press(View page, int button) {
        page.findViewById(button).performClick();
        // 400 ms covers the 350 ms delay; a shorter idle would leave the old screen in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void likeAndDislikeFillTheTabsWhichAddFromTheirSubListsAndRemove() {
        MainBaseActivity activity = FollowActionsTest.openScreen(this, R.id.nav_no_follow_back);
        RecyclerView notFollowingBack = activity.findViewById(R.id.lv_users_result);
        tap(notFollowingBack, "ava.mendes", R.id.button_action_whitelist);
        // ava.mendes is pk 1005: a like stores 1 and removes that row from the not-following-back
        // list.
        waitForValue("1005", 1);
        assertNull(row(notFollowingBack, "ava.mendes"));

        show(activity, R.id.nav_fan);
        tap(activity.findViewById(R.id.lv_users_result), "finn.oak", R.id.button_action_blacklist);
        // finn.oak, pk 1015, gets 0 for the dislike.
        waitForValue("1015", 0);

        show(activity, R.id.nav_whitelist);
        RecyclerView liked = list(page(activity, 8));
        waitFor(() -> row(liked, "ava.mendes") != null);
        waitFor(() -> row(list(page(activity, 9)), "finn.oak") != null);
        // Only the like lands in tab 8; finn.oak is in tab 9.
        assertEquals(1, liked.getAdapter().getItemCount());

        // Liked tab -> its sub-list (the people followed) -> like one more.
        press(page(activity, 8), R.id.add_to_list);
        // The sub-list is now the shown screen, so type -1 finds it.
        View toLike = page(activity, -1);
        tap(list(toLike), "kai_hollow", R.id.button_action_whitelist);
        waitForValue("1006", 1);
        assertNull(row(list(toLike), "kai_hollow"));

        // Back to the tabs: the disliked tab's sub-list (the followers) -> dislike one more.
        press(toLike, R.id.go_back_to_list);
        press(page(activity, 9), R.id.add_to_list);
        RecyclerView toDislike = list(page(activity, -1));
        waitFor(() -> row(toDislike, "zoe.hart") != null);
        // finn.oak is already disliked and is not offered again.
        assertNull(row(toDislike, "finn.oak"));
        tap(toDislike, "zoe.hart", R.id.button_action_blacklist);
        waitForValue("1016", 0);

        // Removing from the liked tab.
        press(page(activity, -1), R.id.go_back_to_list);
        RecyclerView likedAgain = list(page(activity, 8));
        waitFor(() -> row(likedAgain, "kai_hollow") != null);
        // Tapping like on a row that is already liked removes the entry instead of storing a
        // value.
        tap(likedAgain, "ava.mendes", R.id.button_action_whitelist);
        waitForValue("1005", null);
        assertNull(row(likedAgain, "ava.mendes"));
        assertNotNull(row(likedAgain, "kai_hollow"));
    }
}
