/*
 * Checks that the refresh worker and the settings switch both follow the auto refresh preference.
 * First the worker is enqueued by hand with the preference off, and it must store nothing. Then
 * the settings screen's switch is clicked on and off, and the unique work under
 * AppUtils.REFRESH_DATA_WORKER_TAG is read back, first as enqueued and then as cancelled.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import account.drawer.AccountSession;
import app.broadcast.AppUtils;

import java.util.List;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.jobs.RefreshDataWorker;
import today.unfollow.sqli.twitter.FfLogDao;
import today.unfollow.unfollowtools.R;

public class AutoRefreshTest extends AppTestBase {

    private WorkInfo.State state() throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(AppUtils.REFRESH_DATA_WORKER_TAG).get();
        // Exactly one request must exist under the unique name, so state() reads that single
        // entry.
        assertEquals(1, infos.size());
        return infos.get(0).getState();
    }

    /** The worker refreshes only while auto refresh is on; the settings switch schedules and cancels it. */
    @Test
    public void workerHonoursTheSettingAndTheSwitchSchedulesIt() throws Exception {
        login("sam.rivers", "sunset42");
        app.getSharedPreferences(AccountSession.prefsName, 0).edit().putBoolean(AppUtils.AUTO_REFRESH_KEY, false).commit();
        // With the inline executors the worker runs during enqueue, so a null follow log right
        // afterwards shows it skipped the refresh.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(RefreshDataWorker.class)).getResult().get();
        assertNull(new FfLogDao(app, db()).getFfLog(SAM_ID));

        MainBaseActivity activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The settings screen shows up asynchronously, so the test waits until the switch exists.
        waitFor(() -> activity.findViewById(R.id.set_refresh_auto) != null);
        SwitchCompat autoRefresh = activity.findViewById(R.id.set_refresh_auto);
        assertFalse(autoRefresh.isChecked());

        autoRefresh.performClick();
        // An always-true condition just idles the main looper once, so the click's effects land
        // before the checks.
        waitFor(() -> true);
        assertTrue(app.getSharedPreferences(AccountSession.prefsName, 0).getBoolean(AppUtils.AUTO_REFRESH_KEY, false));
        assertEquals(WorkInfo.State.ENQUEUED, state());
        // WorkManager runs the scheduled refresh at once here: the account's lists are stored.
        assertNotNull(new FfLogDao(app, db()).getFfLog(SAM_ID));

        autoRefresh.performClick();
        waitFor(() -> true);
        // Clicking again turns the preference off and cancels the unique work.
        assertEquals(WorkInfo.State.CANCELLED, state());
    }
}
