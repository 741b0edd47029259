/*
 * Covers the password login screen. A correct password stores the account, records it as the
 * current user and starts MainBaseActivity. A wrong one shows the server's message and leaves no
 * current user. submit fills the form, taps login and then runs the services the tap started,
 * because the stored results checked afterwards depend on them.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import account.drawer.AccountSession;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.unfollowtools.R;

public class LoginTest extends AppTestBase {

    private SocialConnectionActivity submit(String username, String password) {
        SocialConnectionActivity activity = Robolectric.buildActivity(SocialConnectionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        runStartedServices();
        return activity;
    }

    @Test
    public void passwordLoginStoresTheAccountAndOpensTheMainScreen() {
        SocialConnectionActivity activity = submit("sam.rivers", "sunset42");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainBaseActivity.class.getName(), next.getComponent().getClassName());
        // current_user_id holds the logged-in account's id. An empty string is the default when
        // nothing was stored, as the failure test relies on.
        assertEquals(SAM_ID, app.getSharedPreferences(AccountSession.prefsName, 0).getString("current_user_id", ""));
        assertNotNull(new UserFfDao(app, db()).getUser(SAM_ID));
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        SocialConnectionActivity activity = submit("sam.rivers", "nope");
        String status = ((TextView) activity.findViewById(R.id.login_status)).getText().toString();
        // Only a mention of password in any case is required, not the server's full wording.
        assertTrue(status, status.toLowerCase().contains("password"));
        assertEquals("", app.getSharedPreferences(AccountSession.prefsName, 0).getString("current_user_id", ""));
    }
}
