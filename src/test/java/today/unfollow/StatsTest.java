/*
 * Drives the stats screen under Robolectric: after login and refresh for SAM_ID it inserts follow
 * and unfollow rows into USER_FOLLOWS_UNFOLLOWS, dated by day offsets from today. It then opens
 * the screen from the navigation drawer and reads the line and bar charts' data through
 * reflection. pick fills both date pickers of the range dialog and confirms it, then drains the
 * main looper so the new chart or the error toast already exists when the asserts run. The second
 * test calls AccountDrawer.getChartData directly and checks its per-day maps against rows of the
 * same kind.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import account.drawer.AccountDrawer;
import today.unfollow.activities.MainBaseActivity;
import today.unfollow.unfollowtools.R;

public class StatsTest extends AppTestBase {

    /**
     * Gives today shifted by offset days as yyyy-MM-dd in the default locale, so -2 gives the date
     * two days ago. The asserts compare these strings with the chart's x labels and getChartData's
     * keys, so they assume the same pattern.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** A row as a refresh writes it: action 1 a new follower, 0 an unfollower, at noon of that day. */
    private void action(String target, int action, int dayOffset) {
        ContentValues v = new ContentValues();
        v.put("USER_ID", SAM_ID);
        v.put("TARGET_USER_ID", target);
        v.put("ACTION", action);
        v.put("DATE", day(dayOffset) + " 12:00:00");
        db().insert("USER_FOLLOWS_UNFOLLOWS", null, v);
    }

    /** The chart's y values of one data set (the stand-in keeps its data in a private field). */
    private static List<Float> ys(BarLineChartBase<?> chart, int set) throws Exception {
        Field f = BarLineChartBase.class.getDeclaredField("data");
        f.setAccessible(true);
        List<Float> ys = new ArrayList<>();
        // The set index picks the series, as the asserts below expect: on the line chart 0 holds
        // follows and 1 unfollows; on the bar chart 1 holds unfollows and 2 follows.
        for (Entry e : ((DataSet<?>) ((ChartData<?>) f.get(chart)).getDataSets().get(set)).getEntries()) {
            ys.add(e.getY());
        }
        return ys;
    }

    private static void pick(Dialog dialog, String start, String end) {
        for (Object[] p : new Object[][]{{R.id.dpStartDate, start}, {R.id.dpEndDate, end}}) {
            // DatePicker months count from 0, so the month part is lowered by one below; the year
            // and day go in as written.
            String[] ymd = ((String) p[1]).split("-");
            ((DatePicker) dialog.findViewById((Integer) p[0])).updateDate(Integer.parseInt(ymd[0]),
                    Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that whatever the positive button posted (a new chart, a toast
        // or a reopened dialog) has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chartsShowTheRangesDaysAndAnEndBeforeTheStartIsRefused() throws Exception {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        // One follow two days ago and two unfollows yesterday, so the data spans three days
        // counting today.
        action("1017", 1, -2);
        action("1013", 0, -1);
        action("1014", 0, -1);
        MainBaseActivity main = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_stats, 0);
        // Both checks are needed because the loading view may not exist yet right after the menu
        // action; the wait treats its going GONE as the end of loading.
        waitFor(() -> main.findViewById(R.id.loading_stats) != null
                && main.findViewById(R.id.loading_stats).getVisibility() == View.GONE);

        // The default week starts at the first recorded day: three days, oldest at x = 0.
        LineChart line = main.findViewById(R.id.chart_unfollows_line);
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(Arrays.asList(1f, 0f, 0f), ys(line, 0));
        assertEquals(Arrays.asList(0f, 2f, 0f), ys(line, 1));
        // In this chart setup getFormattedLabel gets the x value, so x 0 is two days ago and x 2
        // is today.
        assertEquals(day(-2), line.getXAxis().getFormattedLabel(0));
        assertEquals(day(0), line.getXAxis().getFormattedLabel(2));

        // A single day shows bars: variation, unfollows, follows.
        main.findViewById(R.id.date_picker_button).performClick();
        pick(ShadowDialog.getLatestDialog(), day(-1), day(-1));
        BarChart bar = main.findViewById(R.id.chart_unfollows_bar);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(2f), ys(bar, 1));
        assertEquals(Arrays.asList(0f), ys(bar, 2));

        main.findViewById(R.id.date_picker_button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The end comes before the start, so the positive button must give the date picker error
        // toast and a new, showing dialog in place of the confirmed one.
        pick(picker, day(0), day(-1));
        assertEquals(main.getString(R.string.toast_error_datepicker), ShadowToast.getTextOfLatestToast());
        assertNotSame(picker, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * getChartData: days from the later of the start and the first recorded day up to the end,
     * newest first; follows and unfollows counted per day; variation is each day's closing follower
     * count, walked back from the stored list (12) by undoing each later day's changes.
     */
    @Test
    public void chartDataCountsEachDayAndWalksTheFollowerCountBack() {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        action("1017", 1, -4);
        action("1013", 0, -2);
        action("1014", 0, -2);
        action("1018", 1, -1);
        action("1015", 1, 0);

        HashMap<String, LinkedHashMap<String, Integer>> data = new AccountDrawer(app).getChartData(day(-9), day(-1));
        // Days before -4, the first recorded day, are left out although the range starts at -9;
        // the end day, -1, comes first.
        assertEquals(Arrays.asList(day(-1), day(-2), day(-3), day(-4)), new ArrayList<>(data.get("variation").keySet()));
        assertEquals(Arrays.asList(1, 0, 0, 1), new ArrayList<>(data.get("follow").values()));
        assertEquals(Arrays.asList(0, 2, 0, 0), new ArrayList<>(data.get("unfollow").values()));
        // The walk back starts from 12. Day -1 closes at 12 - 1 (today's follow) = 11, day -2 at
        // 11 - 1 = 10, day -3 at 10 + 2 (day -2's unfollows undone) = 12, and day -4 at 12.
        assertEquals(Arrays.asList(11, 10, 12, 12), new ArrayList<>(data.get("variation").values()));

        // A start after the first recorded day is kept as it is.
        assertEquals(Arrays.asList(12), new ArrayList<>(new AccountDrawer(app).getChartData(day(0), day(0)).get("variation").values()));
    }
}
