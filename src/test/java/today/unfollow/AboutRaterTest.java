/*
 * Robolectric tests of the About screen and of AppRater's rating dialog, driven by the apprater_
 * keys in the shared preferences file. The rater shows only after at least ten launches and 72
 * hours since the first launch. "No" sets apprater_dontshowagain, "Later" leaves the rater to ask
 * again on the next eligible launch, and "Rate now" opens the store and stops further prompts.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import account.drawer.AccountSession;
import app.broadcast.AppRater;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.unfollowtools.R;

public class AboutRaterTest extends AppTestBase {
    /**
     * 72 × 60 × 60 × 1000 = 259,200,000 milliseconds.
     */
    private static final long HOURS_72 = 72L * 60 * 60 * 1000;

    private SharedPreferences prefs() {
        return app.getSharedPreferences(AccountSession.prefsName, 0);
    }

    private MainBaseActivity start() {
        // Each call creates and starts a new activity, which counts as one more launch for the
        // rater.
        return Robolectric.buildActivity(MainBaseActivity.class).setup().get();
    }

    private static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** The rating dialog's views: its message, then its buttons. */
    private static ViewGroup raterViews() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first child of the content frame is the dialog's own layout, whose child 0 is the
        // message and whose other children are the buttons.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Clicks the button with the text res in the rating dialog. */
    private void press(int res) {
        ViewGroup views = raterViews();
        for (int i = 0; i < views.getChildCount(); i++) {
            // Every child is cast to TextView, and if no text matches, the loop ends in the error
            // below.
            TextView view = (TextView) views.getChildAt(i);
            if (view.getText().toString().equals(app.getString(res))) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button");
    }

    @Test
    public void aboutShowsTheVersion() {
        login("sam.rivers", "sunset42");
        MainBaseActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        waitFor(() -> activity.findViewById(R.id.version) != null);
        assertEquals("Version 1.2.0 (30)", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void ratingDialogAfterTenStartsOverThreeDaysUntilNo() {
        login("sam.rivers", "sunset42");
        start();
        long first = prefs().getLong("apprater_date_firstlaunch", 0);
        assertTrue(first > 0);
        // Backdates the first launch by exactly 72 hours, so that only the launch count still
        // holds the dialog back.
        prefs().edit().putLong("apprater_date_firstlaunch", first - HOURS_72).commit();
        // The start above was launch 1, and this loop makes launches 2 to 9, so the next start is
        // the tenth and the first to show the dialog.
        for (int i = 2; i < 10; i++) {
            start();
        }
        assertEquals(0, shown());
        start();
        assertEquals(1, shown());
        assertEquals(app.getString(R.string.eval_message), ((TextView) raterViews().getChildAt(0)).getText().toString());
        press(R.string.eval_btn_no);
        assertTrue(prefs().getBoolean("apprater_dontshowagain", false));
        // After "No" the shown count stays at one, even though this launch is eligible.
        start();
        assertEquals(1, shown());
    }

    /** Ten launches are not enough before 72 hours; "Later" asks again, "Rate now" opens the store and ends it. */
    @Test
    public void raterWaitsSeventyTwoHoursAndLaterAsksAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is one minute short of 72 hours, so twelve calls, more than enough launches, still
        // show nothing.
        prefs().edit().putLong("apprater_date_firstlaunch", System.currentTimeMillis() - HOURS_72 + 60000).commit();
        for (int i = 0; i < 12; i++) {
            AppRater.maybeShowRater(activity);
        }
        assertEquals(0, shown());
        prefs().edit().putLong("apprater_date_firstlaunch", System.currentTimeMillis() - HOURS_72).commit();
        AppRater.maybeShowRater(activity);
        assertEquals(1, shown());
        press(R.string.eval_btn_maybe);
        AppRater.maybeShowRater(activity);
        // "Later" leaves the rater armed, so the next call shows a second dialog.
        assertEquals(2, shown());
        press(R.string.eval_btn_ok);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // "Rate now" ends the prompts, and the shown count stays at two.
        AppRater.maybeShowRater(activity);
        assertEquals(2, shown());
    }
}
