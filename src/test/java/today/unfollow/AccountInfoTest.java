/*
 * Robolectric tests of the ACCOUNT_INFO screen of MenuFragmentActivity: a profile header with
 * counts and bio, a posts list and a stories grid under tabs, and paging of posts. Each test logs
 * in through the test base and waits until the asynchronous loads have filled the views before
 * asserting.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import today.unfollow.activities.MenuFragmentActivity;
import today.unfollow.unfollowtools.R;

public class AccountInfoTest extends AppTestBase {

    /** The screen as a list row's activity button opens it (UserListAdapter.openAccountInfo). */
    private MenuFragmentActivity open(String pk, String username) {
        // Target carries the account's pk and extra its username, which MenuFragmentActivity
        // copies into ProfileTabsFragment's arguments.
        Intent intent = new Intent(app, MenuFragmentActivity.class)
                .putExtra("fragment_tag", "ACCOUNT_INFO").putExtra("target", pk).putExtra("extra", username)
                .putExtra("fragment_title", app.getString(R.string.recent_activity));
        return Robolectric.buildActivity(MenuFragmentActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int count(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // Returns -1 while the list is not yet in the view tree, so a waitFor that compares counts
        // keeps waiting instead of throwing.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void profileHeaderPostsAndStoriesOfAnAccount() {
        login("sam.rivers", "sunset42");
        MenuFragmentActivity activity = open("1007", "mira.sol");
        View root = activity.getWindow().getDecorView();
        // The bio, the posts and the stories arrive separately, so all three are awaited before
        // any assertion.
        waitFor(() -> !text(root, R.id.bio).isEmpty() && count(root, R.id.lv_account_post) == 2
                && count(root, R.id.gridview_media) == 2);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.profile_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.verified_icon).getVisibility());
        assertEquals("2", text(root, R.id.media_count));
        assertEquals("2", text(root, R.id.following_count));
        assertEquals("2", text(root, R.id.followers_count));
        assertEquals("Sunsets only.", text(root, R.id.bio));

        // Posts newest first, with caption and counts.
        RecyclerView posts = activity.findViewById(R.id.lv_account_post);
        View first = posts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Another one", text(first, R.id.description));
        assertEquals("92", text(first, R.id.likes_count));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.gridview_media)).findViewHolderForAdapterPosition(1) != null);
        View story = ((RecyclerView) activity.findViewById(R.id.gridview_media)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("@mira.sol", text(story, R.id.screenname));
    }

    /** An account's posts page by next_max_id: four, then the fifth and oldest at the end. */
    @Test
    public void postsLoadTheirNextPageAtTheEnd() {
        login("sam.rivers", "sunset42");
        // SAM_ID comes from the test base and points at the logged-in account's own profile, which
        // pages to five posts.
        MenuFragmentActivity activity = open(SAM_ID, "sam.rivers");
        View root = activity.getWindow().getDecorView();
        waitFor(() -> count(root, R.id.lv_account_post) == 4);
        RecyclerView posts = activity.findViewById(R.id.lv_account_post);
        // Scrolling far past the end reaches the last row, which triggers the load of the page
        // after next_max_id.
        posts.scrollBy(0, 100000);
        waitFor(() -> posts.getAdapter().getItemCount() == 5);
        // Scrolls again so that the newly added fifth row is laid out and has a view holder.
        posts.scrollBy(0, 100000);
        assertEquals("Morning loop by the river", text(posts.findViewHolderForAdapterPosition(4).itemView, R.id.description));
    }
}
