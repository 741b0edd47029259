package account.drawer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import app.common.broadcast.BroadcastActions;

import b.q.a.a_2;

import com.google.gson.Gson;

import dev.niekirk.com.instagram4android.requests.InstagramSearchUsernameRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import instagram.client.core.api.InstagramClient;

import java.io.IOException;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.UserAccount;
import today.unfollow.sqli.twitter.UserFfDao;

/**
 * Static session helpers: login, user switching and JSON round-tripping of InstagramClient. Keys
 * are stored in the "FF_TWITTER" preferences file.
 */
public class AccountSession {
    public static String prefsName = "FF_TWITTER";
    private static SharedPreferences prefs;


    /**
     * commit() is synchronous, so the 2FA flag is on disk before the prompt broadcast goes out.
     */
    @SuppressLint("ApplySharedPref")
    public static InstagramClient login(Context mContext, String username, String password, boolean fromPrompt) {
        prefs = mContext.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        // The 2FA flag is remembered per username under the key "is_2fa" + username.
        boolean is_two_fa = prefs.getBoolean("is_2fa" + username, false);

        InstagramClient.Builder builder = InstagramClient.builder();
        builder.setUsername(username);
        builder.setPassword(password);

        InstagramClient client = builder.build();
        // The shared client is replaced before authentication, so it points to this client even
        // when the login fails.
        SocialConnectionActivity.currentClient = client;
        client.login();
        // Both flags are reset after login(), so only the branches below can set
        // twoFactorRequired. loggedIn is left false here.
        client.setTwoFactorRequired(false);
        client.setLoggedIn(false);
        // With a remembered 2FA flag, authentication is skipped unless the call comes from the
        // prompt. A call with fromPrompt true always authenticates.
        if (is_two_fa && !fromPrompt) {
            client.setTwoFactorRequired(true);
        } else try {
            if ((mContext instanceof MainBaseActivity
                    ? client.authenticate((MainBaseActivity) mContext)
                    : client.authenticate(null)).getTwo_factor_info() != null) {
                client.setTwoFactorRequired(true); // prompt user
                SharedPreferences.Editor editor = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                editor.putBoolean("is_2fa" + username, true);
                editor.commit();
                Intent intent = new Intent(BroadcastActions.PROMPT_TWO_FA_KEY);
                a_2.b(mContext).d(intent);
            }

        } catch (Exception e) {
            // Any failure is swallowed and the client is still returned, with twoFactorRequired
            // false unless it was set earlier.
            e.printStackTrace();
        }

        return client;
    }

    public static void switchUser(Activity activity, String username) {
        SQLiteDatabase db = DatabaseHelper.getInstance(activity, "ff_instagram_sqli", null, 4).getDatabase();
        UserFfDao userFfDao = new UserFfDao(activity, db);
        final UserAccount up = userFfDao.findUser(username);

        // The client lookup runs off the main thread. The preference write and the UI work are
        // posted back to the main looper, after the client is assigned.
        new Thread(() -> {
            SocialConnectionActivity.currentClient = getUserById(activity, up.getUserId());
            new Handler(activity.getMainLooper()).post(() -> {
                SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                editor.putString("current_user_id", up.getUserId());
                editor.apply();
                if (activity instanceof MainBaseActivity) {
                    AccountDrawer.refreshDrawer(activity);
                }
                Intent intent = new Intent(activity, MainBaseActivity.class);
                intent.putExtra("changeUser", username);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            });
        }).start();
    }

    /**
     * Returns null for a null client or an IOException. Other runtime exceptions propagate.
     */
    public static InstagramUser fetchCurrentUser(InstagramClient client) {
        if (client == null) {
            return null;
        }
        InstagramUser u;
        try {
            u = client.execute(
                    new InstagramSearchUsernameRequest(client.getUsername())).getUser();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return u;
    }

    public static void clearLoginState(Context mContext) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        // The key is removed exactly as spelled, so it must match the key used by the writer.
        editor.remove("is_logged_ing");
        editor.apply();
    }

    public static InstagramClient getCurrentUser(Context context) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext().getApplicationContext(), "ff_instagram_sqli", null, 4).getDatabase();
        UserFfDao userFfDao = new UserFfDao(context, db);
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String currentUserId = sharedPreferences.getString("current_user_id", "");
        // A stored user must exist for current_user_id, because getClient() is called on the
        // lookup result without a check.
        InstagramClient currentUserProfile = userFfDao.findUser(currentUserId).getClient();
        return currentUserProfile;
    }

    public static InstagramClient getUserById(Context context, String id) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext().getApplicationContext(), "ff_instagram_sqli", null, 4).getDatabase();
        UserFfDao userFfDao = new UserFfDao(context, db);
        InstagramClient currentUserProfile = userFfDao.findUser(id).getClient();
        return currentUserProfile;
    }


    public static InstagramClient parseSession(String session) {
        Gson gson = new Gson();
        try {
            InstagramClient client = gson.fromJson(session, InstagramClient.class);
            return client;
        } catch (Exception e) {
            // Malformed JSON gives null instead of an exception. toJson mirrors this.
            return null;
        }
    }

    public static String toJson(InstagramClient client) {
        Gson gson = new Gson();
        try {
            String response = gson.toJson(client);
            return response;
        } catch (Exception e) {
            return null;
        }
    }


}
