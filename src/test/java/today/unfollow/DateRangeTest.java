/*
 * Tests the date range picker on the unfollowers and new followers lists. Each test logs in and
 * refreshes, then edits the world file so that one follower (1009) leaves and another (1017)
 * arrives, and refreshes again. The second refresh therefore records one unfollow and one follow.
 * open() shows a list from the drawer, pick() sets both date pickers and confirms, and firstRow()
 * reads either the first row's screen name or the empty-list text.
 */
package today.unfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.unfollowtools.R;

public class DateRangeTest extends AppTestBase {
    private MainBaseActivity activity;

    /** sam loses theo.grant (1009) and gains quinn.vale (1017) between two refreshes. */
    private void unfollowAndFollowBetweenRefreshes() throws Exception {
        login("sam.rivers", "sunset42");
        refresh(SAM_ID);
        // Both edits must land between the two refreshes, so the second refresh finds the follower
        // lists changed.
        removeFromList(1001, "followers", 1009);
        JsonObject json = readWorld();
        account(json, 1001).getAsJsonArray("followers").add(1017);
        writeWorld(json);
        refresh(SAM_ID);
        activity = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, so the month is shifted and callers pass 1 for January.
        c.set(year, month - 1, dayOfMonth);
        return c;
    }

    private void open(int navId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        // The list view appears only after the navigation action is handled, so the test waits
        // until it exists.
        waitFor(() -> activity.findViewById(R.id.lv_users_result) != null);
    }

    /** Opens the picker on the shown list; returns the dialog (end == null leaves it open). */
    private AlertDialog pick(Calendar start, Calendar end) {
        activity.findViewById(R.id.date_picker_button).performClick();
        waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null end only opens the dialog, so the test can read what the pickers were last set
        // to.
        if (end != null) {
            // Calendar gives a 0-based month, which is what DatePicker.updateDate takes.
            picker(dialog, R.id.dpStartDate).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
            picker(dialog, R.id.dpEndDate).updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> true);
        return dialog;
    }

    private static DatePicker picker(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** Waits for the list to show rows (or its empty text) and returns the first row's screen name. */
    private String firstRow() {
        RecyclerView list = activity.findViewById(R.id.lv_users_result);
        TextView empty = activity.findViewById(R.id.textview_no_action);
        // Either outcome ends the wait, so an empty range returns the empty text instead of timing
        // out.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE);
        if (list.getAdapter().getItemCount() == 0) {
            return empty.getText().toString();
        }
        // When rows are present, the empty text must be hidden.
        assertEquals(View.GONE, empty.getVisibility());
        // The holder is created and bound by hand, so the row is read without waiting for the
        // RecyclerView to lay itself out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.owner_screen_name)).getText().toString();
    }

    /** Unfollowers and new followers for a date range; an end before the start is refused. */
    @Test
    public void listsFollowTheChosenRange() throws Exception {
        unfollowAndFollowBetweenRefreshes();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // Moving the unfollow of 1009 to 5 January of last year puts it outside the default range
        // and inside 1 to 9 January.
        db().execSQL("UPDATE USER_FOLLOWS_UNFOLLOWS SET DATE = ? WHERE TARGET_USER_ID = '1009'",
                new Object[]{lastYear + "-01-05 12:00:00"});

        open(R.id.nav_unfollow);
        // The default range does not reach last year, so the list starts empty and shows its empty
        // text.
        assertEquals(app.getString(R.string.ud_zero_unfollos), firstRow());
        pick(day(lastYear, 1, 1), day(lastYear, 1, 9));
        assertEquals("@theo.grant", firstRow());

        open(R.id.nav_follow);
        // The new follower keeps its date from this run's refresh, so it shows without picking a
        // range.
        assertEquals("@quinn.vale", firstRow());
        AlertDialog refused = pick(day(lastYear, 1, 9), day(lastYear, 1, 1));
        // An end before the start is refused with a toast.
        assertEquals(app.getString(R.string.toast_error_datepicker), ShadowToast.getTextOfLatestToast());
        assertNotSame(refused, ShadowDialog.getLatestDialog());
    }

    /** Date rules: an end after today becomes today, a start before the first action moves up to it, a start after today is refused. */
    @Test
    public void rangeIsBoundedByTodayAndTheFirstAction() throws Exception {
        unfollowAndFollowBetweenRefreshes();
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        open(R.id.nav_unfollow);
        // The start lies before the first stored action and the end is tomorrow. The refreshes
        // stored the first action today, so both bounds move to today, as the reopened pickers
        // show.
        pick(day(2020, 3, 4), tomorrow);
        assertEquals("@theo.grant", firstRow());
        AlertDialog reopened = pick(null, null);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker(reopened, R.id.dpEndDate).getDayOfMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker(reopened, R.id.dpStartDate).getDayOfMonth());
        assertEquals(today.get(Calendar.YEAR), picker(reopened, R.id.dpStartDate).getYear());
        reopened.dismiss();

        // A start after today is refused with the same toast as an end before the start.
        pick(tomorrow, tomorrow);
        assertEquals(app.getString(R.string.toast_error_datepicker), ShadowToast.getTextOfLatestToast());
    }
}
