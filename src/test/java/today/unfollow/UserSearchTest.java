/*
 * Tests the search screen. search types a query, clicks the search button and waits until the
 * button is enabled again, which the test takes as the end of the search. One run lists a match,
 * follows that user and checks the world once the started services have run. It then checks that
 * an already followed user has no follow button and how a search with no match is shown.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static today.unfollow.FollowActionsTest.row;
import static today.unfollow.FollowActionsTest.tap;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.unfollowtools.R;

public class UserSearchTest extends AppTestBase {

    private static void search(MainBaseActivity activity, String query) {
        ((EditText) activity.findViewById(R.id.user_search_field)).setText(query);
        View button = activity.findViewById(R.id.user_search_btn);
        button.performClick();
        waitFor(button::isEnabled);
    }

    @Test
    public void searchListsMatchingUsersAndFollowsOneFromTheResults() throws Exception {
        MainBaseActivity activity = FollowActionsTest.openScreen(this, R.id.nav_search);
        RecyclerView results = activity.findViewById(R.id.lv_users_result);

        search(activity, "quinn");
        View quinn = row(results, "quinn.vale");
        assertEquals("Quinn Vale", ((TextView) quinn.findViewById(R.id.owner_real_name)).getText().toString());
        // Only quinn.vale matches the query.
        assertEquals(1, results.getAdapter().getItemCount());

        tap(results, "quinn.vale", R.id.button_action_follow_unfollow);
        // The tap does not change the world by itself; the follow lands only once the started
        // services have run.
        runStartedServices();
        assertTrue(account(readWorld(), 1001).getAsJsonArray("following").toString().contains("1017"));
        TextView done = row(results, "quinn.vale").findViewById(R.id.action_done);
        assertEquals(activity.getString(R.string.added_to_stack), done.getText().toString());

        // Users already followed get no follow button; no match shows the empty text.
        search(activity, "mira");
        assertFalse(row(results, "mira.sol").findViewById(R.id.button_action_follow_unfollow).isShown());
        search(activity, "nobody here");
        TextView empty = activity.findViewById(R.id.textview_no_action);
        assertEquals(activity.getString(R.string.ud_zero_user_search), empty.getText().toString());
        // With no match the list container is hidden, not just emptied.
        assertEquals(View.GONE, activity.findViewById(R.id.lv_user_container).getVisibility());
        search(activity, "quinn");
        // A later match hides the empty text again.
        assertEquals(View.GONE, empty.getVisibility());
    }
}
