/*
 * Drives the main screen's navigation drawer to add, switch to and remove a second account,
 * checking the current account id in shared preferences and the database rows each step leaves.
 * accountItem opens the header's account list before it searches the menu, so account entries
 * exist only after that click. click then fires an item through the drawer's menu the way a tap
 * would. Logins call LoginService directly. The second test shows that opening the list while no
 * stored profile exists keeps the ordinary menu.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import account.drawer.AccountSession;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.services.LoginService;
import today.unfollow.sqli.twitter.FfLogDao;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.unfollowtools.R;

/** A second account: added from the drawer's account list, switched to, and removed. */
public class AccountsTest extends AppTestBase {

    /** Opens the drawer's account list (the header's change_owner_click) and returns the item titled title. */
    private static MenuItem accountItem(MainBaseActivity activity, String title) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // This click swaps the drawer menu for the account list; without it the search below would
        // only see the usual navigation items.
        nav.getHeaderView(0).findViewById(R.id.change_owner_click).performClick();
        Menu menu = nav.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Titles are matched in full, so account entries must be named with their leading @
            // and the add entry by its string resource.
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        // Failing here, rather than returning null, puts the missing title in the test report.
        throw new AssertionError("no drawer item " + title);
    }

    private static void click(MainBaseActivity activity, MenuItem item) {
        // The menu is cast to MenuBuilder to reach performItemAction, which runs the same item
        // listener a tap would.
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ((MenuBuilder) nav.getMenu()).performItemAction(item, 0);
    }

    private String currentId() {
        // Returns an empty string when no account is current, so a comparison fails instead of
        // throwing.
        return app.getSharedPreferences(AccountSession.prefsName, 0).getString("current_user_id", "");
    }

    @Test
    public void addSwitchAndDeleteASecondAccount() {
        login("sam.rivers", "sunset42");
        MainBaseActivity main = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        // Picking the add entry only starts the login screen; the test checks that, then logs the
        // second account in directly.
        click(main, accountItem(main, main.getString(R.string.add_login_twitter)));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SocialConnectionActivity.class.getName(), next.getComponent().getClassName());

        // The second account (two-factor) logs in as the login screen would send it.
        login("jo.kim", "maple77");
        // A password login of the two-factor account does not finish on its own; this second
        // LoginService run, carrying the code, completes it, after which 1002 is current.
        Intent code = new Intent(app, LoginService.class);
        code.putExtra("username", "jo.kim");
        code.putExtra("two_factors", "123456");
        runService(code);
        assertEquals("1002", currentId());
        // The refresh stores 1002's lists, so the drawer and the later deletion have rows to work
        // on.
        refresh("1002");

        MainBaseActivity second = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        NavigationView nav = second.findViewById(R.id.nav_view);
        assertEquals("jo.kim", ((TextView) nav.getHeaderView(0).findViewById(R.id.owner_screen_name)).getText().toString());
        click(second, accountItem(second, "@sam.rivers"));
        // Switching completes on background threads, so the test polls first for the stored id and
        // then for the activity the switch starts.
        waitFor(() -> SAM_ID.equals(currentId()));
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals("sam.rivers", ((TextView) nav.getHeaderView(0).findViewById(R.id.owner_screen_name)).getText().toString());
        assertEquals("sam.rivers", SocialConnectionActivity.instagramClient.getUsername());
        // The started activity carries the chosen account id in its changeUser extra.
        assertEquals(SAM_ID, shadowOf(second).getNextStartedActivity().getStringExtra("changeUser"));

        MenuItem jo = accountItem(second, "@jo.kim");
        // The remove button lives in the item's action view, so it is looked up there and not in
        // the activity.
        jo.getActionView().findViewById(R.id.account_remove_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's handler, which hides the item before isVisible is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(jo.isVisible());
        UserFfDao users = new UserFfDao(app, db());
        // Deleting 1002's profile and follow log happens off the main thread; the SAM_ID profile
        // and current id must come through it unchanged.
        waitFor(() -> users.getUser("1002") == null && new FfLogDao(app, db()).getFfLog("1002") == null);
        assertNotNull(users.getUser(SAM_ID));
        assertEquals(SAM_ID, currentId());
    }

    /** A current id without its stored profile (a login that failed after storing it): the account list leaves the drawer. */
    @Test
    public void accountListWithoutAStoredProfileLeavesTheDrawerAsItWas() {
        login("sam.rivers", "sunset42");
        MainBaseActivity main = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        // Points the current id at 1002, whose profile was never stored: the state a login that
        // fails after this write would leave.
        app.getSharedPreferences(AccountSession.prefsName, 0).edit().putString("current_user_id", "1002").commit();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.change_owner_click).performClick();
        // Finding nav_home shows that the click kept the usual menu instead of swapping in an
        // account list.
        assertNotNull(nav.getMenu().findItem(R.id.nav_home));
    }
}
