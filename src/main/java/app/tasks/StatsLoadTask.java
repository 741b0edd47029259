/*
 * Builds per-day chart data through AccountDrawer.getChartData on a worker thread. It then hands
 * the "follow", "unfollow" and "variation" maps from the result to StatsCallback on the main
 * thread.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import account.drawer.AccountDrawer;
import app.common.util.AppUtils;
import app.listeners.StatsCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Counts the current account's follows and unfollows per day between two dates
 * ("yyyy-MM-dd HH:mm:ss"; only the day part is used) and hands them to the callback.
 */
public class StatsLoadTask extends AsyncTask<Void, Void, HashMap<String, LinkedHashMap<String, Integer>>> {

    private Activity activity;
    private StatsCallback callback;
    private String startDate;
    private String endDate;

    public StatsLoadTask(Activity activity, StatsCallback callback, String startDate, String endDate) {
        this.activity = activity;
        this.callback = callback;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected HashMap<String, LinkedHashMap<String, Integer>> doInBackground(Void... params) {
        // firstWord cuts each bound to its "yyyy-MM-dd" part, so whole days are compared.
        return new AccountDrawer(activity).getChartData(AppUtils.firstWord(startDate), AppUtils.firstWord(endDate));
    }

    @Override
    protected void onPostExecute(HashMap<String, LinkedHashMap<String, Integer>> data) {
        // A finishing activity gets no callback, so no charts are drawn into a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        // A key missing from the result reaches the callback as null.
        callback.populateCharts(data.get("follow"), data.get("unfollow"), data.get("variation"));
    }
}
