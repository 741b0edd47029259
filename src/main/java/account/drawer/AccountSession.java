/*
 * Builds and logs in Instagram4Android clients, restores them from stored user records, and
 * converts them to and from JSON. login reads and writes a per-username two-factor flag in the
 * shared preferences file and publishes the new client through
 * SocialConnectionActivity.instagramClient. When a login response carries two-factor info, login
 * stores that flag and sends a local broadcast with PROMPT_TWO_FA_KEY. switchUser and the getters
 * look up UserProfile rows through UserFfDao on the "ff_instagram_sqli" database and return their
 * stored clients. switchUser also writes current_user_id, which getCurrentUser reads back.
 */
package account.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import app.broadcast.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.requests.InstagramSearchUsernameRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import java.io.IOException;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.sqli.twitter.UserProfile;

/**
 * Static session helpers: login, user switching and JSON round-tripping of Instagram4Android. Keys
 * are stored in the "FF_TWITTER" preferences file.
 */
public class AccountSession {
    public static String prefsName = "FF_TWITTER";
    /**
     * Only login assigns this field, and it reassigns it on every call.
     */
    private static SharedPreferences prefs;


    @SuppressLint("ApplySharedPref")
    public static Instagram4Android login(Context mContext, String username, String password, boolean fromPrompt) {
        prefs = mContext.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        // The key joins the prefix and the username with no separator, so username "ann" reads
        // "is_2faann"; an unknown user defaults to false.
        boolean is_two_fa = prefs.getBoolean("is_2fa" + username, false);

        Instagram4Android.Instagram4AndroidBuilder builder = Instagram4Android.builder();
        builder.username(username);
        builder.password(password);

        Instagram4Android client = builder.build();
        // The client is published before setup and login, so other code sees it even when the
        // login below fails or throws.
        SocialConnectionActivity.instagramClient = client;
        client.setup();
        // Both flags are reset after setup(), so only the branches below can set
        // twoFactorRequired. loggedIn is left false here.
        client.setTwoFactorRequired(false);
        client.setLoggedIn(false);
        // If an earlier login for this username needed two-factor and the call does not come from
        // the prompt, no login request is sent and the client comes back only marked as requiring
        // two-factor.
        if (is_two_fa && !fromPrompt) {
            client.setTwoFactorRequired(true);
        } else try {
            // login receives the activity only when the context is a MainBaseActivity, otherwise
            // null.
            if ((mContext instanceof MainBaseActivity
                    ? client.login((MainBaseActivity) mContext)
                    : client.login(null)).getTwo_factor_info() != null) {
                client.setTwoFactorRequired(true); // prompt user
                SharedPreferences.Editor editor = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                editor.putBoolean("is_2fa" + username, true);
                // commit() writes synchronously, so the flag is stored before the broadcast below
                // goes out and any listener reads the new value.
                editor.commit();
                Intent intent = new Intent(AppUtils.PROMPT_TWO_FA_KEY);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

        } catch (Exception e) {
            // Login errors are only printed, and the client is returned either way, so callers
            // must inspect its flags rather than rely on an exception.
            e.printStackTrace();
        }

        return client;
    }

    /**
     * The profile is read on the calling thread, and the stored client is loaded on a new thread.
     * The preference write, the drawer refresh and the restart of MainBaseActivity are then posted
     * back to the main looper.
     */
    public static void switchUser(Activity activity, String userId) {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity, "ff_instagram_sqli", null, 4).openWritableDatabase();
        UserFfDao userFfDao = new UserFfDao(activity, db);
        final UserProfile profile = userFfDao.getUser(userId);

        new Thread(() -> {
            SocialConnectionActivity.instagramClient = getUserById(activity, profile.getUserId());
            new Handler(activity.getMainLooper()).post(() -> {
                SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                // Uses the same key that getCurrentUser reads.
                editor.putString("current_user_id", profile.getUserId());
                editor.apply();
                if (activity instanceof MainBaseActivity) {
                    AccountDrawer.refreshDrawer(activity);
                }
                Intent intent = new Intent(activity, MainBaseActivity.class);
                // The extra carries the id passed in, while the preference holds the profile's own
                // id.
                intent.putExtra("changeUser", userId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            });
        }).start();
    }

    /**
     * Looks the account up by the client's own username. Returns null for a null client or on an
     * IOException.
     */
    public static InstagramUser fetchCurrentUser(Instagram4Android client) {
        if (client == null) {
            return null;
        }
        try {
            return client.sendRequest(
                    new InstagramSearchUsernameRequest(client.getUsername())).getUser();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes only the "is_logged_ing" key, leaving the two-factor flags and current_user_id in
     * place.
     */
    public static void clearLoginState(Context mContext) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove("is_logged_ing");
        editor.apply();
    }

    public static Instagram4Android getCurrentUser(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4).openWritableDatabase();
        UserFfDao userFfDao = new UserFfDao(context, db);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String currentUserId = sharedPreferences.getString("current_user_id", "");
        // A stored user must exist for current_user_id, because getInstagramClient() is called on the
        // lookup result without a check.
        return userFfDao.getUser(currentUserId).getInstagramClient();
    }

    /**
     * As with getCurrentUser, a stored row must exist for id, since getInstagramClient() is called
     * on the lookup result directly.
     */
    public static Instagram4Android getUserById(Context context, String id) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4).openWritableDatabase();
        UserFfDao userFfDao = new UserFfDao(context, db);
        return userFfDao.getUser(id).getInstagramClient();
    }


    /**
     * Gson fills the client's fields reflectively. Any parse error yields null instead of an
     * exception.
     */
    public static Instagram4Android parseSession(String session) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(session, Instagram4Android.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counterpart of parseSession. Any serialization error yields null.
     */
    public static String toJson(Instagram4Android client) {
        Gson gson = new Gson();
        try {
            return gson.toJson(client);
        } catch (Exception e) {
            return null;
        }
    }


}
