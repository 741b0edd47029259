/*
 * Tests logins that ask for a second code after the password, going through the real login form.
 * loginWithCode fills in the form, runs the queued LoginService, answers the code dialog it
 * leaves, and runs LoginService again. assertLoggedIn then checks the started main screen, the
 * current id in preferences and the stored profile. The dialog message is saved in a field so a
 * test can check it after the helper returns.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import account.drawer.AccountSession;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.unfollowtools.R;

/** Logins that ask for a second code: two-factor (jo.kim) and a checkpoint (lee.park). */
public class CodeLoginTest extends AppTestBase {
    /**
     * Set by loginWithCode to the code dialog's message for the latest login.
     */
    private String dialogMessage;

    /** Submits the form, answers the code dialog that appears with code, and runs LoginService. */
    private SocialConnectionActivity loginWithCode(String username, String password, String code) {
        SocialConnectionActivity activity = Robolectric.buildActivity(SocialConnectionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // The first service run answers with a request for a code, which shows the dialog read
        // below.
        runStartedServices();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no code dialog", dialog);
        assertTrue(dialog.isShowing());
        dialogMessage = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        ((EditText) dialog.findViewById(R.id.code)).setText(code);
        // The positive button queues another LoginService run with the code; idling lets the
        // click's work finish before the services are drained.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        return activity;
    }

    private void assertLoggedIn(SocialConnectionActivity activity, String userId) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("main screen not started", next);
        assertEquals(MainBaseActivity.class.getName(), next.getComponent().getClassName());
        // The current id in preferences must name the account just logged in, and its profile must
        // be stored.
        assertEquals(userId, app.getSharedPreferences(AccountSession.prefsName, 0).getString("current_user_id", ""));
        assertNotNull(new UserFfDao(app, db()).getUser(userId));
    }

    @Test
    public void twoFactorCodeLogsIn() {
        SocialConnectionActivity activity = loginWithCode("jo.kim", "maple77", "123456");
        // The dialog message is also the assertion text, so a failure shows what was displayed.
        assertTrue(dialogMessage, dialogMessage.endsWith("77"));
        assertLoggedIn(activity, "1002");
    }

    @Test
    public void checkpointCodeLogsIn() {
        SocialConnectionActivity activity = loginWithCode("lee.park", "harbor9", "654321");
        assertLoggedIn(activity, "1003");
    }

    @Test
    public void wrongCodesShowAMessageAndStoreNothing() {
        // Both kinds of code run in one test; the empty current id at the end shows neither
        // attempt stored an account.
        for (String[] login : new String[][]{{"jo.kim", "maple77"}, {"lee.park", "harbor9"}}) {
            SocialConnectionActivity activity = loginWithCode(login[0], login[1], "000000");
            String status = ((TextView) activity.findViewById(R.id.login_status)).getText().toString();
            // The status is lower-cased first, so it matches "code" however the word is
            // capitalised.
            assertTrue(status, status.toLowerCase().contains("code"));
            // An enabled button means the form is ready for another attempt.
            assertTrue(activity.findViewById(R.id.login_button).isEnabled());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals("", app.getSharedPreferences(AccountSession.prefsName, 0).getString("current_user_id", ""));
    }
}
