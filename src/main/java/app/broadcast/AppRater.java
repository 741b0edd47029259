/*
 * Shows a rate-this-app dialog once the app has been launched often enough over a long enough
 * time, keeping its counters in the account session's shared preferences. maybeShowRater runs once
 * per launch: it raises the launch count and records the first-launch time. When both thresholds
 * are met, it passes its still-open editor to showRateDialog. The dialog's Yes and No buttons set
 * the don't-show-again flag through that same editor and commit it, which stops all later
 * counting, while Later only closes the dialog. Each choice is logged as an app_feedback analytics
 * event.
 */
package app.broadcast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import account.drawer.AccountSession;

import today.unfollow.unfollowtools.R;

public class AppRater {

    /**
     * Meant to be called once per launch, because every call that gets past the flag check adds
     * one to the stored count.
     */
    public static void maybeShowRater(Context context) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor;
        // Once the flag is true, nothing is read or written again, so the count and first-launch
        // time stay frozen.
        if (prefs.getBoolean("apprater_dontshowagain", false)) {
            return;
        } else {
            editor = prefs.edit();
            // Increment launch counter
            long launch_count = prefs.getLong("apprater_launch_count", 0) + 1;
            editor.putLong("apprater_launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("apprater_date_firstlaunch", 0);
            // A stored 0 means no first launch has been recorded, so the current time starts the
            // waiting period and is saved in the same batch as the count.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("apprater_date_firstlaunch", date_firstLaunch);
            }

            // Wait at least n days/launches before opening
            if (launch_count >= 10) {
                // Both gates must pass. For example, on the 10th launch, 72 * 60 * 60 * 1000 =
                // 259,200,000 ms (three days) must have passed since the first launch; this int
                // product fits without overflow.
                if (System.currentTimeMillis() >= date_firstLaunch + (72 * 60 * 60 * 1000)) {
                    showRateDialog(context, editor);
                }
            }
            // Reached while the dialog is still open, because dialog.show returns without waiting
            // for a button press; the count and start time are saved here asynchronously.
            editor.apply();
        }
    }

    /**
     * Builds the dialog in code: a padded message above three identically tinted buttons, which
     * share one LayoutParams with 5 dp top and bottom margins.
     */
    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(context.getString(R.string.eval_title));

        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(context);
        tv.setText(context.getString(R.string.eval_message));
        // The dp values are scaled by screen density so the spacing keeps its physical size on
        // every screen.
        int horizontalPaddingPx = (int) AppUtils.dpToPx(10, context);
        int verticalPaddingPx = (int) AppUtils.dpToPx(20, context);
        int marginPx = (int) AppUtils.dpToPx(5, context);
        layoutParams.setMargins(0, marginPx, 0, marginPx);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx);
        dialogLayout.setPadding(horizontalPaddingPx, verticalPaddingPx, horizontalPaddingPx, verticalPaddingPx);
        dialogLayout.addView(tv);

        final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Button okButton = new Button(context);
        okButton.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        okButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        okButton.setText(context.getString(R.string.eval_btn_ok));
        okButton.setLayoutParams(layoutParams);
        okButton.setOnClickListener(v -> {
            // Opens the store listing for this app's package through a market details URI, then
            // records the choice.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            if (editor != null) {
                editor.putBoolean("apprater_dontshowagain", true);
                // commit writes synchronously, so the flag is stored before the dialog is
                // dismissed.
                editor.commit();
            }
            if (dialog.isShowing()) dialog.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("app_rater", "YES");
            mFirebaseAnalytics.logEvent("app_feedback", bundle);
        });
        dialogLayout.addView(okButton);

        Button maybeButton = new Button(context);
        maybeButton.setText(context.getString(R.string.eval_btn_maybe));
        maybeButton.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        maybeButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        maybeButton.setLayoutParams(layoutParams);
        maybeButton.setOnClickListener(v -> {
            // Later stores nothing, so the dialog comes back on the next launch: the count stays
            // at 10 or more and the time gate has already passed.
            if (dialog.isShowing()) dialog.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("app_rater", "LATER");
            mFirebaseAnalytics.logEvent("app_feedback", bundle);
        });
        dialogLayout.addView(maybeButton);

        Button noButton = new Button(context);
        noButton.setText(context.getString(R.string.eval_btn_no));
        noButton.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
        noButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        noButton.setLayoutParams(layoutParams);
        noButton.setOnClickListener(v -> {
            if (editor != null) {
                editor.putBoolean("apprater_dontshowagain", true);
                editor.commit();
            }
            if (dialog.isShowing()) dialog.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("app_rater", "NO");
            mFirebaseAnalytics.logEvent("app_feedback", bundle);
        });
        dialogLayout.addView(noButton);

        dialog.setContentView(dialogLayout);
        dialog.show();
    }

}
