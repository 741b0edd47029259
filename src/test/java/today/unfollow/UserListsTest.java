/*
 * Checks the drawer's user list screens under Robolectric and the paging done by
 * AccountDrawer.pageIds. addVerifiedFans edits the JSON world, and the test calls it before login
 * and refresh. open switches screens through the navigation menu and waits for an exact first-page
 * row count. scrollToEnd gives the list a size and scrolls past its end to load the next page, and
 * names binds every adapter position to read the shown screen names. The activity field is set
 * inside the test before open uses it.
 */
package today.unfollow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import account.drawer.AccountDrawer;
import app.broadcast.AppUtils;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.unfollowtools.R;

public class UserListsTest extends AppTestBase {
    private MainBaseActivity activity;

    /** Adds n verified accounts (pk 2001...) to the world, all following sam. */
    protected void addVerifiedFans(int n) throws Exception {
        JsonObject json = readWorld();
        for (int i = 1; i <= n; i++) {
            JsonObject a = new JsonObject();
            // pk runs from 2001 to 2000 + n because i starts at 1.
            a.addProperty("pk", 2000 + i);
            a.addProperty("username", "fan." + i);
            a.addProperty("is_verified", true);
            a.addProperty("profile_pic_url", "blue.png");
            json.getAsJsonArray("accounts").add(a);
            // Each new pk is added to the followers of account 1001; nothing is saved until
            // writeWorld runs after the loop.
            account(json, 1001).getAsJsonArray("followers").add(2000 + i);
        }
        writeWorld(json);
    }

    /** Opens a drawer screen and waits for its first page of rows. */
    private RecyclerView open(int navId, int firstPage) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        waitFor(() -> true);
        RecyclerView list = activity.findViewById(R.id.lv_users_result);
        // The count must equal firstPage exactly, so a page that loads more or fewer rows keeps
        // the wait going.
        waitFor(() -> list.getAdapter().getItemCount() == firstPage);
        return list;
    }

    /** Scrolls to the end of the list, which asks for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // Without an exact measure and layout the RecyclerView has no size and lays out no rows,
        // so the scroll would do nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // A million pixels is far past the last row, so the scroll reaches the end.
        list.scrollBy(0, 1000000);
    }

    private static Set<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A sorted set: equal names collapse, so size() counts distinct users.
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder, bound as the adapter would bind it, without the
            // rows having to be on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.owner_screen_name)).getText().toString());
        }
        return names;
    }

    /** Not following back, fans, mutual friends and verified, each a page at a time. */
    @Test
    public void listsShowTheirUsersPagedByTwenty() throws Exception {
        addVerifiedFans(25);
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();

        RecyclerView list = open(R.id.nav_no_follow_back, 3);
        assertEquals(new TreeSet<>(Arrays.asList("@ava.mendes", "@kai_hollow", "@northwind.studio")), names(list));
        assertEquals(6, names(open(R.id.nav_mutual_friends, 6)).size());

        // Fans: 6 of the sample world and 25 added ones, so a page of 20 and then 11 more.
        list = open(R.id.nav_fan, 20);
        scrollToEnd(list);
        RecyclerView fans = list;
        waitFor(() -> fans.getAdapter().getItemCount() == 31);
        assertEquals(31, names(fans).size());

        // Verified: the 27 verified followers (city.bikes, daily.greens, fan.1-25) paged by 20.
        list = open(R.id.nav_verified, 20);
        scrollToEnd(list);
        RecyclerView verified = list;
        waitFor(() -> verified.getAdapter().getItemCount() == 27);
        assertEquals(true, names(verified).contains("@daily.greens"));
    }

    /** Paging bounds: pages of 20 up to the end, nothing past it; for lists 1/3 the only-with-action filter comes first. */
    @Test
    public void pagesStopAtTheEnd() throws Exception {
        AccountDrawer drawer = new AccountDrawer(app);
        long[] ids = new long[45];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = 5000 + i;
        }
        // Ids 5000 to 5044 with no filter preference set: offset 20 gives the second page, 5020 to
        // 5039.
        assertArrayEquals(Arrays.copyOfRange(ids, 20, 40), drawer.pageIds(SAM_ID, ids, 2, 20));
        assertArrayEquals(new long[]{5040, 5041, 5042, 5043, 5044}, drawer.pageIds(SAM_ID, ids, 0, 40));
        // An offset equal to or past the length, 45 here and 60 below, gives an empty array.
        assertEquals(0, drawer.pageIds(SAM_ID, ids, 4, 45).length);
        assertEquals(0, drawer.pageIds(SAM_ID, ids, 3, 60).length);

        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        // commit() writes synchronously, so pageIds sees the flag at once.
        app.getSharedPreferences(AccountDrawer.prefsName, 0).edit().putBoolean(AppUtils.ONLY_WITH_ACTION_KEY, true).commit();
        long[] mixed = {1004, 1013, 1017, 1005};
        long[] notFollowed = drawer.pageIds(SAM_ID, mixed, 3, 0);
        // The ids are sorted because the filtered order is not part of the assertion.
        Arrays.sort(notFollowed);
        assertArrayEquals(new long[]{1013, 1017}, notFollowed);
        // Offset 1 leaves one id, so the filter ran first: without it, 4 - 1 = 3 ids would remain.
        assertEquals(1, drawer.pageIds(SAM_ID, mixed, 1, 1).length);
    }
}
