/*
 * Drives the settings screen. Toggles, spinners and the two limit seek bars write shared
 * preferences at once, and the notification switch also enables or disables the vibrate option.
 * Reset puts the four per-account limits back to their defaults. Reopening the screen through the
 * drawer checks that the controls read the stored values back.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import account.drawer.AccountSession;
import app.broadcast.AppUtils;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.unfollowtools.R;

public class SettingsTest extends AppTestBase {

    private static String text(MainBaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void select(MainBaseActivity activity, int id, int position) {
        Spinner spinner = activity.findViewById(id);
        spinner.setSelection(position);
        // The selection listener runs from posted work, hence the idle before the preference is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controlsSaveTheirPreferencesAndResetRestoresTheLimits() {
        // openScreen logs in and refreshes first; after that the per-account limits read 10 an
        // hour and 50 a day.
        MainBaseActivity activity = FollowActionsTest.openScreen(this, R.id.nav_settings);
        SharedPreferences prefs = app.getSharedPreferences(AccountSession.prefsName, 0);
        assertEquals("10", text(activity, R.id.set_action_per_hour_value));
        assertEquals("50", text(activity, R.id.set_action_per_day_value));

        // One click each turns on whitelist display, only-with-action and wifi-only refresh, and
        // turns notifications off.
        activity.findViewById(R.id.set_show_whitelist).performClick();
        activity.findViewById(R.id.set_show_actions).performClick();
        activity.findViewById(R.id.set_refresh_wifi).performClick();
        activity.findViewById(R.id.set_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        select(activity, R.id.set_default_view, 3);
        select(activity, R.id.set_refresh_delay, 3);
        ((SeekBar) activity.findViewById(R.id.set_action_per_hour)).setProgress(20);
        ((SeekBar) activity.findViewById(R.id.set_action_per_day)).setProgress(100);

        assertTrue(prefs.getBoolean(AppUtils.DISPLAY_WHITELIST_KEY, false));
        assertTrue(prefs.getBoolean(AppUtils.ONLY_WITH_ACTION_KEY, false));
        assertTrue(prefs.getBoolean(AppUtils.WIFI_KEY, false));
        assertFalse(prefs.getBoolean(AppUtils.NOTIFICATION_KEY, true));
        // Turning notifications off disables the vibrate option.
        assertFalse(activity.findViewById(R.id.set_notification_vibrate).isEnabled());
        assertEquals(3, prefs.getInt(AppUtils.DEFAULT_VIEW_KEY, 1));
        // Position 3 of the refresh delay spinner stores 120 under DELAY_REFRESH_KEY; 60 is only
        // the fallback passed to getInt.
        assertEquals(120, prefs.getInt(AppUtils.DELAY_REFRESH_KEY, 60));
        // Progress is not stored as set: 20 on the hourly bar becomes 25 and 100 on the daily bar
        // becomes 140. Each bar writes the same value to both the follow and unfollow keys.
        assertEquals(25, prefs.getInt("LIMIT_UNFOLLOW_HOUR" + SAM_ID, 0));
        assertEquals(25, prefs.getInt("LIMIT_FOLLOW_HOUR" + SAM_ID, 0));
        assertEquals(140, prefs.getInt("LIMIT_UNFOLLOW_DAY" + SAM_ID, 0));
        assertEquals(140, prefs.getInt("LIMIT_FOLLOW_DAY" + SAM_ID, 0));
        assertEquals("25", text(activity, R.id.set_action_per_hour_value));

        activity.findViewById(R.id.reset).performClick();
        // Reset writes 10 and 50 back for both actions and also updates the value labels.
        assertEquals(10, prefs.getInt("LIMIT_UNFOLLOW_HOUR" + SAM_ID, 0));
        assertEquals(10, prefs.getInt("LIMIT_FOLLOW_HOUR" + SAM_ID, 0));
        assertEquals(50, prefs.getInt("LIMIT_UNFOLLOW_DAY" + SAM_ID, 0));
        assertEquals(50, prefs.getInt("LIMIT_FOLLOW_DAY" + SAM_ID, 0));
        assertEquals("10", text(activity, R.id.set_action_per_hour_value));
        assertEquals("50", text(activity, R.id.set_action_per_day_value));

        // The screen opens again on the saved values.
        FollowActionsTest.show(activity, R.id.nav_settings);
        // The spinners and the switch show the stored values, so the screen reads preferences
        // again each time it is shown.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.set_default_view)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.set_refresh_delay)).getSelectedItemPosition());
        assertFalse(((android.widget.CompoundButton) activity.findViewById(R.id.set_notification)).isChecked());
    }
}
