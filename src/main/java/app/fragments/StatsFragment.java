/*
 * Shows follow and unfollow statistics for a date range as a chart. onCreateView sets the range to
 * the last seven days, hides the chart behind a loading view and starts a StatsLoadTask. A
 * floating button opens a dialog with two date pickers, and confirming a valid range cancels the
 * running task and starts a new one. populateCharts receives three maps keyed alike through
 * StatsCallback; it draws a line chart when there is more than one point and a bar chart
 * otherwise, then swaps the loading view for the chart. The range lives in two static strings that
 * both the dialog and the loads read.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.tasks.StatsLoadTask;
import app.listeners.StatsCallback;
import account.drawer.AccountDrawer;
import app.common.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Objects;

import today.unfollow.activities.UnfollowToday;
import today.unfollow.unfollowtools.R;

public class StatsFragment extends Fragment implements StatsCallback {

	/**
	 * Kept as "yyyy-MM-dd HH:mm:ss" strings with fixed times of day. showDatePickerDialog splits
	 * them on the space and the dashes, so any other format breaks the pickers. Being static, they
	 * are shared by every instance and outlive a single fragment.
	 */
	private static String startDate;
	private static String endDate;
	private Activity activity;
	private View rootView;
	private ViewGroup container;
	/**
	 * Holds only the latest load; onDatesConfirmed cancels it before replacing it.
	 */
	private AsyncTask<?, ?, ?> statsTask;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A screen view named Stats is sent only when a tracker is returned.
		Tracker tracker = new UnfollowToday().getDefaultTracker();
		if (tracker != null) {
			tracker.setScreenName("Stats");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_stats, container, false);
		this.container = container;
		// Overwrites the value set in onAttach with the current activity.
		this.activity = getActivity();

		// The start is seven days back at 00:00:00 and the end is today at 23:59:59, so the
		// default range covers eight calendar days with both ends included.
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.add(Calendar.DAY_OF_YEAR, -7);
		Calendar endCalendar = Calendar.getInstance();

		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		Date end = new Date(endCalendar.getTimeInMillis());
		Date start = new Date(startCalendar.getTimeInMillis());
		StatsFragment.startDate = dayFormat.format(start) + " 00:00:00";
		StatsFragment.endDate = dayFormat.format(end) + " 23:59:59";

		ViewGroup chart_container = rootView.findViewById(R.id.chart_container);
		RelativeLayout loading_stats = rootView.findViewById(R.id.loading_stats);
		chart_container.setVisibility(View.GONE);
		loading_stats.setVisibility(View.VISIBLE);

		// The thread pool executor means a later load started from the picker does not queue
		// behind this one; that load cancels it instead.
		statsTask = new StatsLoadTask(activity, this, StatsFragment.startDate, StatsFragment.endDate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		FloatingActionButton btnShowDatePicker = rootView.findViewById(R.id.date_picker_button);
		btnShowDatePicker.setOnClickListener(StatsFragment.this::onDatePickerButtonClick);

		return rootView;
	}

	private void onDatePickerButtonClick(View v) {
		showDatePickerDialog();
	}

	private void onDatesConfirmed(DatePicker startDatePicker, DatePicker endDatePicker, DialogInterface dialogInt, int which) {
		// DatePicker months are 0-based, so 1 is added and single digits get a leading zero. For
		// example, month index 2 becomes "03" and day 5 becomes "05", which matches the yyyy-MM-dd
		// layout.
		String dStartMonth = (startDatePicker.getMonth() + 1 <= 9 ? "0" + (startDatePicker.getMonth() + 1) : String.valueOf(startDatePicker.getMonth() + 1));
		String dEndMonth = (endDatePicker.getMonth() + 1 <= 9 ? "0" + (endDatePicker.getMonth() + 1) : String.valueOf(endDatePicker.getMonth() + 1));

		String dStartDay = (startDatePicker.getDayOfMonth() <= 9) ? "0" + startDatePicker.getDayOfMonth() : String.valueOf(startDatePicker.getDayOfMonth());
		String dEndDay = (endDatePicker.getDayOfMonth() <= 9) ? "0" + endDatePicker.getDayOfMonth() : String.valueOf(endDatePicker.getDayOfMonth());

		// The static fields are set before the check below, so after a rejected range the reopened
		// dialog shows that same rejected choice.
		startDate = startDatePicker.getYear() + "-" + dStartMonth + "-" + dStartDay + " 00:00:00";
		endDate = endDatePicker.getYear() + "-" + dEndMonth + "-" + dEndDay + " 23:59:59";

		// The end time is 23:59:59 and the start is 00:00:00, so picking the same day for both
		// passes. Only an end day earlier than the start day fails; that shows a toast and reopens
		// the dialog.
		if (Objects.requireNonNull(AccountDrawer.parseDateTime(endDate)).before(AccountDrawer.parseDateTime(startDate))) {
			Toast.makeText(activity, R.string.toast_error_datepicker, Toast.LENGTH_LONG).show();
			dialogInt.dismiss();
			showDatePickerDialog();
		} else {
			RelativeLayout loadingPanel = rootView.findViewById(R.id.loadingPanel);
			LinearLayout userListContainer = rootView.findViewById(R.id.lv_user_container);
			// Both views are looked up in rootView and toggled only when both are found.
			if (loadingPanel != null && userListContainer != null) {
				loadingPanel.setVisibility(View.VISIBLE);
				userListContainer.setVisibility(View.GONE);
			}
			// A load still running for the previous range is cancelled, so it can't overwrite this one.
			statsTask.cancel(true);
			statsTask = new StatsLoadTask(activity, this, startDate, endDate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			dialogInt.dismiss();
		}
	}

	private void showDatePickerDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with the stored container for its layout parameters but not attached to it,
		// because the dialog takes the view.
		View dialogView = inflater.inflate(R.layout.datepicker, container, false);

		final DatePicker startDatePicker = dialogView.findViewById(R.id.dpStartDate);
		final DatePicker endDatePicker = dialogView.findViewById(R.id.dpEndDate);

		// Each picker starts at the current range. The date part before the space is split into
		// year, month and day, and 1 is subtracted from the month to get the picker's 0-based
		// index.
		String startDateValues[] = startDate.split(" ")[0].split("-");
		startDatePicker.updateDate(Integer.parseInt(startDateValues[0]), Integer.parseInt(startDateValues[1]) - 1, Integer.parseInt(startDateValues[2]));

		String endDateValues[] = endDate.split(" ")[0].split("-");
		endDatePicker.updateDate(Integer.parseInt(endDateValues[0]), Integer.parseInt(endDateValues[1]) - 1, Integer.parseInt(endDateValues[2]));

		AppUtils.setPickerDividerColor(activity, startDatePicker);
		AppUtils.setPickerDividerColor(activity, endDatePicker);

		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
		builder.setView(dialogView);
		builder.setTitle(getString(R.string.dp_title));
		// OK hands both pickers to onDatesConfirmed. Cancel only dismisses, leaving the range and
		// the running load untouched.
		builder.setPositiveButton(getString(R.string.dp_ok), (dialogInt, which) -> onDatesConfirmed(startDatePicker, endDatePicker, dialogInt, which));
		builder.setNegativeButton(getString(R.string.dp_cancel), (dialog, which) -> dialog.dismiss());

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void populateCharts(LinkedHashMap<String, Integer> mapFollows, LinkedHashMap<String, Integer> mapUnfollows, LinkedHashMap<String, Integer> mapVariations) {
		// Both charts live in the layout; on each call one is shown and the other hidden.
		LineChart line_chart = rootView.findViewById(R.id.chart_unfollows_line);

		BarChart bar_chart = rootView.findViewById(R.id.chart_unfollows_bar);

		Description description = new Description();

		// Without an activity there are no strings or theme to read, so nothing is drawn and the
		// loading view stays up.
		if (StatsFragment.this.activity == null) {
			return;
		}
		description.setText(StatsFragment.this.activity.getString(R.string.TS_CHART_WATERMARK));

		// The line chart is used unless both follows and unfollows have at most one entry. Maps
		// with three and one entries give a line chart, maps with one and one give a bar chart,
		// and two empty maps give an empty bar chart.
		boolean isBarChart = false;
		/* Only show the bar chart if there aren't enough data to display a line chart */
		if (!(mapFollows.size() <= 1 && mapUnfollows.size() <= 1)) {
			bar_chart.setVisibility(View.GONE);
			line_chart.setVisibility(View.VISIBLE);
			line_chart.setDescription(description);
			line_chart.setDrawGridBackground(false);
		} else {
			line_chart.setVisibility(View.GONE);
			bar_chart.setVisibility(View.VISIBLE);
			isBarChart = true;
			bar_chart.setDescription(description);
			bar_chart.setDrawGridBackground(false);
			bar_chart.setDrawBarShadow(false);
		}

		TypedValue tv = new TypedValue();
		Resources.Theme theme = StatsFragment.this.activity.getTheme();
		// The theme supplies the line chart's background and the text color used for the
		// description, axes and legend.
		theme.resolveAttribute(R.attr.backgroundThemeColor, tv, true);
		line_chart.setBackgroundColor(tv.data);

		TypedValue typedValue = new TypedValue();
		theme.resolveAttribute(R.attr.textThemeColor, typedValue, true);
		int textColor = typedValue.data;
		description.setTextColor(textColor);

		ArrayList<Entry> valsFollows = new ArrayList<>();
		ArrayList<Entry> valsUnfollows = new ArrayList<>();
		ArrayList<Entry> valsVariations = new ArrayList<>();
		ArrayList<BarEntry> valsFollowsBar = new ArrayList<>();
		ArrayList<BarEntry> valsUnfollowsBar = new ArrayList<>();
		ArrayList<BarEntry> valsVariationsBar = new ArrayList<>();
		ArrayList<String> labels = new ArrayList<>();

		int entry_index = 0;

		// Keys are walked from last to first, so the last key in the map gets x = 0. entry_index
		// is both the list position and the x value, which keeps each x equal to its label's index
		// in labels.
		ArrayList<String> keysList = new ArrayList<>(mapVariations.keySet());
		for (int i = keysList.size() - 1; i >= 0; i--) {

			String key = keysList.get(i);
			// All three maps are read with keys taken from mapVariations, so each of those keys
			// must also exist in the other two maps or unboxing the missing value throws.
			int variation = mapVariations.get(key);
			float follows = mapFollows.get(key);
			float unfollows = mapUnfollows.get(key);
			if (!isBarChart) {
				valsVariations.add(entry_index, new Entry(entry_index, variation));
				valsFollows.add(entry_index, new Entry(entry_index, follows));
				valsUnfollows.add(entry_index, new Entry(entry_index, unfollows));
				labels.add(key);
			} else {
				// With one key, this adds three bars at the fixed x values 0, 1 and 2 and three
				// labels in the same order, so labels[x] names each bar.
				valsFollowsBar.add(new BarEntry(0, follows));
				labels.add(StatsFragment.this.activity.getString(R.string.stats_follows));

				valsUnfollowsBar.add(new BarEntry(1, unfollows));
				labels.add(StatsFragment.this.activity.getString(R.string.stats_unfollows));

				valsVariationsBar.add(new BarEntry(2, variation));
				labels.add(StatsFragment.this.activity.getString(R.string.stats_follows_variation));
			}

			entry_index++;
		}

		LineData data = null;
		if (!isBarChart) {
			LineDataSet unfollows_set = new LineDataSet(valsUnfollows, StatsFragment.this.activity.getString(R.string.stats_unfollows));
			unfollows_set.setColors(new int[]{R.color.counter_text_bg_red}, StatsFragment.this.activity);
			unfollows_set.setAxisDependency(YAxis.AxisDependency.LEFT);
			unfollows_set.setLineWidth(2.5f);
			unfollows_set.setCircleColor(Color.rgb(192, 57, 53));
			unfollows_set.setValueTextColor(Color.rgb(192, 57, 53));
			unfollows_set.setValueTextSize(10f);
			unfollows_set.setDrawValues(false);
			unfollows_set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			unfollows_set.setFillColor(Color.rgb(192, 57, 53));
			unfollows_set.setDrawFilled(true);
			unfollows_set.setDrawCircles(false);
			unfollows_set.setFillAlpha(80);

			LineDataSet follows_set = new LineDataSet(valsFollows, StatsFragment.this.activity.getString(R.string.stats_follows));
			follows_set.setColors(new int[]{R.color.counter_text_bg_green}, StatsFragment.this.activity);
			follows_set.setAxisDependency(YAxis.AxisDependency.LEFT);
			follows_set.setLineWidth(2.5f);
			follows_set.setCircleColor(Color.rgb(22, 160, 133));
			follows_set.setValueTextColor(Color.rgb(22, 160, 133));
			follows_set.setValueTextSize(10f);
			follows_set.setDrawValues(false);
			follows_set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			follows_set.setFillColor(Color.rgb(22, 160, 133));
			follows_set.setDrawFilled(true);
			follows_set.setDrawCircles(false);
			follows_set.setFillAlpha(50);

			LineDataSet variations_set = new LineDataSet(valsVariations, StatsFragment.this.activity.getString(R.string.stats_follows_variation));
			variations_set.setColors(new int[]{R.color.counter_line_global_chart}, StatsFragment.this.activity);
			// Follows and unfollows are plotted against the left axis and the variation against
			// the right, so each side scales to its own values.
			variations_set.setAxisDependency(YAxis.AxisDependency.RIGHT);
			variations_set.setLineWidth(2.5f);
			variations_set.setCircleColor(Color.rgb(41, 128, 185));
			variations_set.setValueTextColor(Color.rgb(41, 128, 185));
			variations_set.setFillColor(Color.rgb(41, 128, 185));
			variations_set.setValueTextSize(10f);
			variations_set.setDrawValues(false);
			variations_set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			variations_set.setDrawCircles(false);

			// This order sets the legend and drawing order; the bar sets below are added in the
			// reverse order.
			ArrayList<ILineDataSet> sets = new ArrayList<>();
			sets.add(follows_set);
			sets.add(unfollows_set);
			sets.add(variations_set);

			data = new LineData(sets);
		} else {
			BarDataSet variationsBarSet;
			variationsBarSet = new BarDataSet(valsVariationsBar, StatsFragment.this.activity.getString(R.string.stats_follows_variation));
			variationsBarSet.setColors(new int[]{R.color.counter_line_global_chart}, StatsFragment.this.activity);
			variationsBarSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
			variationsBarSet.setValueTextSize(15f);
			variationsBarSet.setValueTextColor(Color.rgb(41, 128, 185));

			BarDataSet unfollowsBarSet;
			unfollowsBarSet = new BarDataSet(valsUnfollowsBar, StatsFragment.this.activity.getString(R.string.stats_unfollows));
			unfollowsBarSet.setColors(new int[]{R.color.counter_text_bg_red}, StatsFragment.this.activity);
			unfollowsBarSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			unfollowsBarSet.setValueTextSize(15f);
			unfollowsBarSet.setValueTextColor(Color.rgb(192, 57, 43));

			BarDataSet followsBarSet;
			followsBarSet = new BarDataSet(valsFollowsBar, StatsFragment.this.activity.getString(R.string.stats_follows));
			followsBarSet.setColors(new int[]{R.color.counter_text_bg_green}, StatsFragment.this.activity);
			followsBarSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			followsBarSet.setValueTextSize(15f);
			followsBarSet.setValueTextColor(Color.rgb(22, 160, 133));

			ArrayList<IBarDataSet> dataSets = new ArrayList<>();
			dataSets.add(variationsBarSet);
			dataSets.add(unfollowsBarSet);
			dataSets.add(followsBarSet);

			BarData barData = new BarData(dataSets);
			bar_chart.setData(barData);
		}

		if (!isBarChart) {
			XAxis xAxis = line_chart.getXAxis();
			// Forces exactly five x labels. The formatter below casts each label's value to an int
			// index into labels.
			xAxis.setLabelCount(5, true);
			line_chart.setData(data);
			line_chart.getXAxis().setDrawGridLines(false);
			line_chart.getAxisLeft().setDrawGridLines(false);
			line_chart.getAxisRight().setDrawGridLines(false);
		} else {
			// Granularity 1 keeps both y axes on whole steps, and the left axis starts at 0.
			bar_chart.getAxisRight().setGranularity(1.0f);
			bar_chart.getAxisLeft().setGranularity(1.0f);
			bar_chart.getAxisLeft().setAxisMinimum(0);
			bar_chart.getXAxis().setDrawGridLines(false);
			bar_chart.getAxisLeft().setDrawGridLines(false);
			bar_chart.getAxisRight().setDrawGridLines(false);
		}

		IAxisValueFormatter formatter;
		if (!isBarChart) {
			// Line-chart positions past the last key print as empty text. The bar formatter has no
			// such check and relies on x staying within 0 to 2.
			formatter = (value, axis) -> {

				if (value < labels.size()) {
					return labels.get((int) value);
				} else {
					return "";
				}
			};
		} else {
			formatter = (value, axis) -> labels.get((int) value);
		}

		XAxis xAxis = !isBarChart ? line_chart.getXAxis() : bar_chart.getXAxis();
		// Granularity 1 keeps the x labels on whole positions that match the indices in labels.
		xAxis.setGranularity(1);
		xAxis.setValueFormatter(formatter);
		xAxis.setTextColor(textColor);

		YAxis leftAxis = !isBarChart ? line_chart.getAxisLeft() : bar_chart.getAxisLeft();
		YAxis rightAxis = !isBarChart ? line_chart.getAxisRight() : bar_chart.getAxisRight();

		leftAxis.setTextColor(textColor);
		rightAxis.setTextColor(textColor);

		if (!isBarChart) {
			line_chart.getLegend().setTextColor(textColor);
			line_chart.invalidate();
		} else {
			bar_chart.getLegend().setTextColor(textColor);
			bar_chart.invalidate();
		}

		// Only now is the loading view swapped for the chart, which reverses the swap made in
		// onCreateView.
		RelativeLayout chart_container = rootView.findViewById(R.id.chart_container);
		RelativeLayout loading_stats = rootView.findViewById(R.id.loading_stats);
		chart_container.setVisibility(View.VISIBLE);
		loading_stats.setVisibility(View.GONE);
	}
}
