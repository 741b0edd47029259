/*
 * Logs an Instagram account in on a worker thread and reports each outcome to the UI through local
 * broadcasts on the "login_service" action. An intent carrying a username and password starts a
 * fresh login. This builds a new shared client, which can then stop at a checkpoint challenge,
 * stop at a two-factor prompt, fail with a message or succeed. Later intents carry either a
 * challenge code or a two-factor code and continue on that same shared client, so they only work
 * after a first login in the same process. On success the account is saved in preferences and its
 * profile in the database.
 */
package today.unfollow.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.LoginProgressListener;
import dev.niekirk.com.instagram4android.requests.InstagramGetChallengeRequest;
import dev.niekirk.com.instagram4android.requests.InstagramSearchUsernameRequest;
import dev.niekirk.com.instagram4android.requests.InstagramSelectVerifyMethodRequest;
import dev.niekirk.com.instagram4android.requests.InstagramSendSecurityCodeRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetChallengeResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramLoginResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsernameResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import account.drawer.AccountSession;

import java.io.File;
import java.io.IOException;

import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.unfollowtools.R;

/**
 * Async Service to perform Instagram login / login with 2FA or checkpoint.
 */
public class LoginService extends IntentService implements LoginProgressListener {
  private String username;
  /**
   * Static so the challenge path from the first login intent is still present for a later intent
   * carrying the code, even if a new service instance handles it, as long as the process lives.
   */
  private static String challengePath;
  /**
   * Stays -1 until a logged-in user is returned; finishLogin skips setting it on a rebuilt client
   * while it is -1.
   */
  private long userId = -1;

  public LoginService() {
    super("LoginService");
  }

  @Override public void onCreate() {
    super.onCreate();
  }

  /**
   * Handle user logins. A few scenarios could happen :
   * 1. Valid: you've just logged in
   * 2. Invalid password, username exists: you'll get an error, and you can display the error
   * to the user
   * 3. 2 Factor authentication
   * 4. Checkpoint challenge: the verification method given by the server is selected
   * 5. Any other error: the message from server is forwarded to the final user
   *
   * @param intent defines what is to be done: check either username/password is valid, or send
   * a code received by sms to Instagram server or check if 2FA code entered is ok
   */
  @Override protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      username = intent.getStringExtra("username");
      String password = intent.getStringExtra("password");
      String code = intent.getStringExtra("code");
      String twoFactors = intent.getStringExtra("two_factors");

      // A fresh login needs both credentials and neither code; an intent with a code takes the
      // code branch even if credentials are present.
      if (username != null && password != null && code == null && twoFactors == null) {
        try {
          Instagram4Android.Instagram4AndroidBuilder builder = Instagram4Android.builder();
          builder.username(username);
          builder.password(password);
          // The client is stored in a static field so the code branches and other screens reuse
          // this same session.
          SocialConnectionActivity.instagramClient = builder.build();
          SocialConnectionActivity.instagramClient.setup();

          InstagramLoginResult loginResult = SocialConnectionActivity.instagramClient.login(this);
          // A "login_service_do" value of 0 marks failure throughout; 1 marks success and 4 marks
          // progress.
          if (loginResult == null) {
            Intent reply = new Intent();
            reply.setAction("login_service");
            reply.putExtra("login_service_do", 0);
            reply.putExtra("login_service_do_message", getString(R.string.error_occurred));
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
            return;
          }

          // The checkpoint check comes before the two-factor and logged-in checks, so a challenge
          // result takes precedence.
          if (loginResult.getError_type() != null
              && loginResult.getError_type().compareTo("checkpoint_challenge_required") == 0) {
            /*
             * Handles checkpoint challenge
             * Waits a few seconds, then reads the challenge, selects the verification method
             * and forwards the choice to the server
             * */
            try {
              Thread.sleep(5000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }

            // The first character is dropped before splitting. For example, "/challenge/123/x/"
            // becomes "challenge/123/x/", and the second segment "123" is taken as the user id.
            challengePath = loginResult.getChallenge().getApi_path().substring(1);

            String[] parts = challengePath.split("/");
            // Requires at least two segments; a shorter path throws an exception that the
            // IOException catch does not handle.
            String challengeUserId = parts[1];
            try {
              // Continue the challenge with the user id taken from the challenge path
              SocialConnectionActivity.instagramClient.setUserId(Long.parseLong(challengeUserId));
            } catch (Exception e) {
              e.printStackTrace();
            }

            InstagramGetChallengeResult challengeResult = SocialConnectionActivity.instagramClient
                .sendRequest(new InstagramGetChallengeRequest(challengePath));
            // Falls back to choice 1 when the challenge response or its step data is missing.
            int choice = challengeResult != null && challengeResult.getStep_data() != null
                ? challengeResult.getStep_data().getChoice() : 1;
            SocialConnectionActivity.instagramClient
                .sendRequest(new InstagramSelectVerifyMethodRequest(challengePath, choice));

            // Reported with code 0 and no message extra once the verification method has been
            // chosen.
            Intent reply = new Intent();
            reply.setAction("login_service");
            reply.putExtra("login_service_do", 0);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
            return;
          }

          if (loginResult.getTwo_factor_info() != null) {
            // A code has been sent to the phone number, time to ask user for it
            SharedPreferences.Editor editor =
                getSharedPreferences(AccountSession.prefsName, MODE_PRIVATE).edit();
            // The key joins "is_2fa" with the trimmed username, so the flag is stored separately
            // for each account.
            editor.putBoolean("is_2fa" + username.trim(), true);
            editor.apply();

            Intent reply = new Intent();
            reply.setAction("login_service");
            reply.putExtra("login_service_do", 0);
            // The masked phone number lets the UI tell the user where the code was sent.
            reply.putExtra("login_service_two_factors", 1);
            reply.putExtra("login_service_two_factors_indication",
                loginResult.getTwo_factor_info().getObfuscated_phone_number());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
            return;
          }

          if (loginResult.getLogged_in_user() != null) {
            // The server's username replaces the one entered, so the name saved in finishLogin
            // matches the account's own spelling.
            username = loginResult.getLogged_in_user().getUsername();
            userId = loginResult.getLogged_in_user().getPk();

            finishLogin();
            return;
          } else {
            Intent reply = new Intent();
            reply.setAction("login_service");
            reply.putExtra("login_service_do", 0);
            // The server message is shown only when a status exists, is not "fails" and a message
            // is present; otherwise the generic error text is shown.
            if (loginResult.getStatus() != null
                && loginResult.getStatus().compareTo("fails") != 0
                && loginResult.getMessage() != null) {
              reply.putExtra("login_service_do_message", loginResult.getMessage());
            } else {
              reply.putExtra("login_service_do_message", getString(R.string.error_occurred));
            }
            // The whole login result is logged to analytics as text before the failure broadcast
            // goes out.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(LoginService.this);
            Bundle bundle = new Bundle();
            bundle.putString("error", loginResult.toString());
            mFirebaseAnalytics.logEvent("APP_LOGIN", bundle);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
          }
        } catch (IOException e) {
          // Network failures get the generic text; the exception message goes to analytics only
          // when it is not null.
          Intent reply = new Intent();
          reply.setAction("login_service");
          reply.putExtra("login_service_do", 0);
          reply.putExtra("login_service_do_message", getString(R.string.error_occurred));
          LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
          e.printStackTrace();
          if (e.getMessage() != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("IOException", e.getMessage());
            mFirebaseAnalytics.logEvent("APP_LOGIN", bundle);
          }
        } // End login
      } else if (code != null) {
        // Checkpoint challenge when code received by sms or email
        try {
          // Uses the challenge path saved by an earlier checkpoint login and the shared client
          // from that login.
          InstagramLoginResult loginResult = SocialConnectionActivity.instagramClient
              .sendRequest(new InstagramSendSecurityCodeRequest(challengePath, code));
          // Only IOException is caught here, so any other exception from this point leaves without
          // a broadcast.
          if (loginResult.getLogged_in_user() != null) {
            userId = loginResult.getLogged_in_user().getPk();
            finishLogin();
          } else {
            Intent reply = new Intent();
            reply.setAction("login_service");
            reply.putExtra("login_service_do", 0);
            if (loginResult.getMessage() != null) {
              reply.putExtra("login_service_do_message", loginResult.getMessage());
            } else {
              reply.putExtra("login_service_do_message", getString(R.string.error_occurred));
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
          }
        } catch (IOException e) {
          Intent reply = new Intent();
          reply.setAction("login_service");
          reply.putExtra("login_service_do", 0);
          reply.putExtra("login_service_do_message", getString(R.string.error_occurred));
          LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
          e.printStackTrace();
        }
      } else if (twoFactors != null) {
        // Check 2FA code
        try {
          // Continues the two-factor login on the client built by the first intent, passing the
          // code the user entered.
          InstagramLoginResult loginResult =
              SocialConnectionActivity.instagramClient.login(twoFactors, this);
          if (loginResult.getLogged_in_user() != null) {
            userId = loginResult.getLogged_in_user().getPk();
            finishLogin();
          } else {
            Intent reply = new Intent();
            reply.setAction("login_service");
            reply.putExtra("login_service_do", 0);
            if (loginResult.getMessage() != null) {
              reply.putExtra("login_service_do_message", loginResult.getMessage());
            } else {
              reply.putExtra("login_service_do_message", getString(R.string.error_occurred));
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
          }
        } catch (IOException e) {
          Intent reply = new Intent();
          reply.setAction("login_service");
          reply.putExtra("login_service_do", 0);
          reply.putExtra("login_service_do_message", getString(R.string.error_occurred));
          LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Is called when login finished successfully
   */
  private void finishLogin() {
    // Nothing is saved and nothing is broadcast unless isLoggedIn() returns true. Any exception below
    // sends the failure broadcast with the generic error text.
    if (SocialConnectionActivity.instagramClient.isLoggedIn()) {
      try {
        // Creates the "act" folder under the app's files directory if it is not already there.
        File file = new File(getFilesDir() + "/act");
        if (!file.exists()) {
          file.mkdir();
        }

        SharedPreferences.Editor editor =
            getSharedPreferences(AccountSession.prefsName, MODE_PRIVATE).edit();
        editor.putString("last_used_account", username);
        editor.putBoolean("is_logged_ing", true);
        // Stored as a string; it is "-1" if no user id was obtained.
        editor.putString("current_user_id", String.valueOf(userId));
        editor.apply();

        // The same database as the action and refresh services.
        DatabaseHelper helper =
            DatabaseHelper.getInstance(getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase db = helper.openWritableDatabase();
        UserFfDao userFfDao = new UserFfDao(this, db);

        // First we try with username as entered by user, but if it fails (due to uppercase or lowercase used
        // in the username the user entered) we'll login again and try again
        InstagramSearchUsernameResult instagramSearchUsernameResult = SocialConnectionActivity.instagramClient
            .sendRequest(new InstagramSearchUsernameRequest(username));
        // On "fail", the client is rebuilt through AccountSession.login with the current getPassword()
        // value. The search is then repeated once, and the known user id is set on the new client.
        if (instagramSearchUsernameResult.getStatus().compareTo("fail") == 0) {
          SocialConnectionActivity.instagramClient = AccountSession.login(LoginService.this, username,
              SocialConnectionActivity.instagramClient.getPassword(), false);
          instagramSearchUsernameResult = SocialConnectionActivity.instagramClient.sendRequest(
              new InstagramSearchUsernameRequest(username));

          // The rebuilt client is only given the user id when one is known.
          if (userId != -1) {
            SocialConnectionActivity.instagramClient.setUserId(userId);
          }
        }

        InstagramUser instagramUser = instagramSearchUsernameResult.getUser();
        // A search with no user reports failure, and nothing is written to the database.
        if (instagramUser == null) {
          Intent reply = new Intent();
          reply.setAction("login_service");
          reply.putExtra("login_service_do", 0);
          reply.putExtra("login_service_do_message", getString(R.string.error_occurred));
          LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
          return;
        }

        // Attaches the live client to the user object before it is stored.
        instagramUser.instagram4Android = SocialConnectionActivity.instagramClient;

        // Keyed by the numeric id as a string: a new account is inserted and a known one is
        // updated.
        if (!userFfDao.hasUser(String.valueOf(userId))) {
          userFfDao.insertUser(instagramUser, String.valueOf(userId));
        } else {
          userFfDao.updateUser(instagramUser, String.valueOf(userId));
        }

        // Success is broadcast only after the profile is stored.
        Intent reply = new Intent();
        reply.setAction("login_service");
        reply.putExtra("login_service_do", 1);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);

        //Firebase Analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("success", "account logged in!");
        mFirebaseAnalytics.logEvent("APP_LOGIN", bundle);
      } catch (Exception e) {
        e.printStackTrace();
        Intent reply = new Intent();
        reply.setAction("login_service");
        reply.putExtra("login_service_do", 0);
        reply.putExtra("login_service_do_message", getString(R.string.error_occurred));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
      }
    }
  }

  /**
   * Called by the client during login; each value is relayed with code 4 under
   * "login_progress_value".
   */
  @Override public void onLoginProgress(int progress) {
    // Forwards the login progress as a broadcast
    Intent reply = new Intent();
    reply.setAction("login_service");
    reply.putExtra("login_service_do", 4);
    reply.putExtra("login_progress_value", progress);
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
  }
}
