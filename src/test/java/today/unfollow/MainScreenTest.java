/*
 * Checks what MainBaseActivity shows when it starts. After a first login it runs the initial
 * refresh, fills the drawer header and the per-list badges, and opens the list chosen by the
 * default view setting. When no usable account is stored it sends the user to the login screen
 * instead. The helpers read header text, a menu item's badge, and the list type argument of the
 * UserListFragment in the main container.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import account.drawer.AccountSession;
import app.broadcast.ConsentManager;
import app.broadcast.AppUtils;
import app.fragments.UserListFragment;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.unfollowtools.R;

public class MainScreenTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The header texts live in the navigation view's first header, not in the activity layout.
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    private static String badge(Activity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each badge is the notif_count text inside the menu item's action view.
        return ((TextView) nav.getMenu().findItem(item).getActionView().findViewById(R.id.notif_count)).getText().toString();
    }

    private static int shownList(MainBaseActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_app_container);
        assertTrue(String.valueOf(fragment), fragment instanceof UserListFragment);
        // The list kind is the ACTION_TYPE_KEY argument the fragment was created with.
        return fragment.getArguments().getInt(AppUtils.ACTION_TYPE_KEY);
    }

    @Test
    public void afterLoginTheFirstRefreshFillsTheDrawerAndTheDefaultListShows() {
        login("sam.rivers", "sunset42");
        MainBaseActivity activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        // No refresh ran before the activity was built, so it starts one; running the started
        // services completes it before the drawer is read.
        runStartedServices();
        assertEquals("sam.rivers", text(activity, R.id.owner_screen_name));
        assertEquals("5", text(activity, R.id.owner_statuses));
        assertEquals("9", text(activity, R.id.owner_friends));
        assertEquals("12", text(activity, R.id.owner_followers));
        // The badges split the header counts. The 9 followed accounts are 3 not following back
        // plus 6 mutual, and the 12 followers are 6 fans plus 6 mutual.
        assertEquals("3", badge(activity, R.id.nav_no_follow_back));
        assertEquals("6", badge(activity, R.id.nav_fan));
        assertEquals("6", badge(activity, R.id.nav_mutual_friends));
        assertEquals("0", badge(activity, R.id.nav_unfollow));
        // With no stored default view, list type 0 is the one shown.
        assertEquals(0, shownList(activity));
        assertEquals(activity.getString(R.string.nav_title_not_following_back), activity.getTitle().toString());
        // The consent request, from outside the EEA, stores the personalized status.
        assertEquals(ConsentManager.STATUS_PERSONALIZED, app.getSharedPreferences(AccountSession.prefsName, 0)
                .getInt(ConsentManager.CONSENT_STATUS_KEY, -1));
    }

    /** The DEFAULT_VIEW_KEY position picks the screen; the first refresh only runs while no snapshot exists. */
    @Test
    public void defaultViewSettingPicksTheScreenAndLaterStartsDoNotRefresh() {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        // Stored position 3 opens list type 2, the fans list, so the setting's position and the
        // list type differ.
        app.getSharedPreferences(AccountSession.prefsName, 0).edit().putInt(AppUtils.DEFAULT_VIEW_KEY, 3).commit();
        MainBaseActivity activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        assertEquals(2, shownList(activity));
        assertEquals(activity.getString(R.string.nav_title_fans), activity.getTitle().toString());
        // No service is started, because the refresh above already stored a snapshot.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** No stored account, or a current id without its stored profile: the login screen comes first. */
    @Test
    public void withoutAStoredAccountTheLoginScreenOpens() {
        // The null pass leaves current_user_id unset. The second pass stores an id with no stored
        // profile, because no login ran.
        for (String currentId : new String[]{null, "1001"}) {
            if (currentId != null) {
                app.getSharedPreferences(AccountSession.prefsName, 0).edit().putString("current_user_id", currentId).commit();
            }
            MainBaseActivity activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SocialConnectionActivity.class.getName(), next.getComponent().getClassName());
            // After starting the login screen the activity also finishes itself.
            assertTrue(activity.isFinishing());
        }
    }
}
