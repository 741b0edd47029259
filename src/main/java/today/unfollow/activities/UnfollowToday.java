/*
 * Sets up process-wide state at startup: the shared database helper, an analytics tracker kept in
 * a static field, and the periodic refresh job. The refresh is enqueued as unique work under
 * REFRESH_DATA_WORKER_TAG with KEEP, so a job that is already scheduled keeps its interval and
 * this call only adds one when none exists.
 */
package today.unfollow.activities;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import account.drawer.AccountSession;
import app.broadcast.AppUtils;

import java.util.concurrent.TimeUnit;

import today.unfollow.jobs.RefreshDataWorker;
import today.unfollow.sqli.twitter.DatabaseHelper;

/**
 * The Application. Screens build it with new, so the tracker lives in a static field set here.
 * WorkManager starts on demand through Configuration.Provider.
 */
public class UnfollowToday extends Application implements Configuration.Provider {
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The first caller fixes the helper's context, name and version.
        DatabaseHelper.getInstance(getApplicationContext(), "ff_instagram_sqli", null, 4);
        // Being static, it lets getDefaultTracker on any instance return the tracker created by
        // the instance Android started.
        tracker = GoogleAnalytics.getInstance(this).newTracker("follower-tracker");

        // Settings only reschedule on a change, so the default-on refresh is scheduled here.
        SharedPreferences prefs = getSharedPreferences(AccountSession.prefsName, MODE_PRIVATE);
        if (prefs.getBoolean(AppUtils.AUTO_REFRESH_KEY, true)) {
            // The interval defaults to 60 minutes, and WorkManager raises any interval below its
            // 15-minute minimum.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(RefreshDataWorker.class,
                    prefs.getInt(AppUtils.DELAY_REFRESH_KEY, 60), TimeUnit.MINUTES).build();
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(AppUtils.REFRESH_DATA_WORKER_TAG,
                    ExistingPeriodicWorkPolicy.KEEP, request);
        }
    }

    public Tracker getDefaultTracker() {
        return tracker;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Returns a fresh default configuration on each call.
        return new Configuration.Builder().build();
    }
}
