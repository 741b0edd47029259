/*
 * Shared static helpers for the app's settings, notifications, display and database work. They
 * hold the preference key names and background-work tags used elsewhere, and they format numbers
 * and sizes for display. showNotification reads its vibrate setting from the account session
 * preferences, and recordActionAndCount works on a database passed in by the caller through
 * UserActionsDao. No state is shared between the methods apart from those preferences.
 */
package app.broadcast;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import account.drawer.AccountSession;

import today.unfollow.sqli.twitter.UserActionsDao;
import today.unfollow.sqli.twitter.UserActionCounts;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AppUtils {

    /**
     * Key and tag strings; changing one makes any code that uses it look up a different stored
     * entry or work tag than before.
     */
    public static String PROMPT_TWO_FA_KEY = "prompt_TWO_FA";
    public static String REFRESH_DONE_KEY = "refresh_done";
    public static String PENDING_ACTION_WORKER_TAG = "PENDING_ACTION_WORKER_TAG";
    public static String REFRESH_DATA_WORKER_TAG = "REFRESH_DATA_WORKER_TAG";
    public static String NOTIFICATION_VIBRATE_KEY = "set_notification_vibrate";
    public static String DARK_MODE_KEY = "set_dark_mode";
    public static String ONLY_WITH_ACTION_KEY = "onlyWithAction";
    public static String DISPLAY_WHITELIST_KEY = "displayWhitelist";
    public static String PROTECT_DEACTIVATED_KEY = "protectDeactivated";
    public static String AUTO_REFRESH_KEY = "set_auto_refresh";
    public static String NOTIFICATION_KEY = "set_notification";
    public static String DELAY_REFRESH_KEY = "set_delay_refresh";
    public static String WIFI_KEY = "set_wifi";
    public static String ACTION_TYPE_KEY = "actionType";
    public static String DEFAULT_VIEW_KEY = "default_view";
    public static String LAST_REFRESH_ERROR_KEY = "last_twitter_refresh_error";

    /**
     * Applies the colour twice: as a SRC_ATOP filter from the colour resource read as a string,
     * and as a tint from its resolved int. Color.parseColor needs that string to be in #RRGGBB or
     * #AARRGGBB form, or it throws IllegalArgumentException.
     */
    public static void tintDrawable(Context ctx, int drawableResId, int colorResId) {
        Drawable img = ContextCompat.getDrawable(ctx, drawableResId);
        img.setColorFilter(Color.parseColor(ctx.getString(colorResId)), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(img, ContextCompat.getColor(ctx, colorResId));
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies(final Context context) {
        // From API 22 the CookieManager calls are enough. Older versions wrap the removal in a
        // started CookieSyncManager and sync afterwards so the deletion reaches storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Scales by density relative to 160 dpi. For example, 10 dp on a 480 dpi screen gives 10 * 480
     * / 160 = 30 px, and the float cast keeps 240 dpi at a ratio of 1.5 instead of truncating it
     * to 1.
     */
    public static float dpToPx(float valueInDp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * action 1 (follow) is stored as 1; any other value, including 0, is stored as 2. Returns the
     * sum of the four action counts for userId, or 0 when no stats exist.
     */
    public static int recordActionAndCount(WeakReference<Context> contextWeakReference, SQLiteDatabase db, String userId, int action) {
        int type = 2;
        if (action == 0) type = 2;
        else if (action == 1) type = 1;

        // Locks on the Context so that callers sharing the same context increment and read back
        // one at a time; the returned sum then includes this call's own increment.
        synchronized (contextWeakReference.get()) {
            UserActionsDao actionsDao = new UserActionsDao(contextWeakReference.get(), db);
            actionsDao.incrementAction(type, userId);

            int count = 0;
            UserActionsDao countsDao = new UserActionsDao(contextWeakReference.get(), db);
            UserActionCounts actionCounts = countsDao.getUserActions(userId);
            if(actionCounts != null) {
                count = (actionCounts.getUnfollowingAction() + actionCounts.getFollowingAction() + actionCounts.getUnblocksAction() + actionCounts.getBlocksAction());
            }

            return count;
        }


    }

    /**
     * Posts one alert on the unfollow_alerts channel. On Android O and later the channel is
     * created on every call before posting; re-creating it with the same id keeps the existing
     * channel, and the builder must use the same id for the alert to appear.
     */
    public static void showNotification(Context context, NotificationData notificationData) {
        SharedPreferences prefs = context.getSharedPreferences(
                AccountSession.prefsName, Context.MODE_PRIVATE);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel;

            // The id of the channel
            String CHANNEL_ID = "unfollow_alerts";

            // The user-visible name of the channel
            CharSequence name = "Unfollows alert";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(mChannel);

        }
        // Changes the NotificationData passed in: a subtitle A and text B become an arrow, A, a
        // newline, then B. Passing the same object twice therefore adds the prefix twice.
        if (notificationData.getSubtitle() != null)
            notificationData.setText("➡️" + notificationData.getSubtitle() + "\n" + notificationData.getText());
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "unfollow_alerts");
        if (notificationData.getLargeIcon() != null)
            mBuilder.setLargeIcon(notificationData.getLargeIcon());
        mBuilder.setSmallIcon(notificationData.getSmallIconRes())
                .setTicker(notificationData.getText())
                .setWhen(System.currentTimeMillis()) // the time stamp
                .setContentTitle(notificationData.getTitle())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(notificationData.getContentIntent())
                .setContentText(notificationData.getText());
        // Off unless the user enabled it; the pattern waits 500 ms, vibrates for 500 ms, then
        // pauses for 500 ms.
        if (prefs.getBoolean(NOTIFICATION_VIBRATE_KEY, false))
            mBuilder.setVibrate(new long[]{500, 500, 500});
        mBuilder.setContentTitle(notificationData.getTitle());
        // Posting with an ID already shown replaces that notification. The tag keeps these apart
        // from the refresh progress notification (id 1, untagged), which would replace them.
        notificationManager.notify("unfollow_alerts", notificationData.getNotificationId(), mBuilder.build());
    }

    /**
     * Shortens large counts to one decimal place plus a unit letter, separated by a space.
     */
    @SuppressLint("DefaultLocale")
    public static String formatCount(long count) {
        if (count < 1000) return count + "";
        // exp is the whole power of 1000 below count and picks the letter from kMGTPE. For
        // example, 1500 gives exp 1 and "1.5 k", and 2,500,000 gives exp 2 and "2.5 M".
        int exp = (int) (Math.log(count) / Math.log(1000));
        Locale locale = null;
        try {
            locale = Locale.getDefault();
        } catch (Exception ignored) {}

        // With a locale, the decimal separator follows the device language, so the result may use
        // a comma.
        if (locale != null)
            return String.format(locale, "%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
        else
            return String.format("%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }
}
