/*
 * Called from StatsLoadTask.onPostExecute on the main thread, and never when the activity is
 * finishing.
 */
package app.listeners;

import java.util.LinkedHashMap;

/**
 * Receives the chart data from StatsLoadTask: three maps keyed by the same yyyy-MM-dd days.
 */
public interface StatsCallback {
    void populateCharts(LinkedHashMap<String, Integer> mapFollows, LinkedHashMap<String, Integer> mapUnfollows,
                        LinkedHashMap<String, Integer> mapVariations);
}
