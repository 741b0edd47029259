/*
 * Refreshes the follower and following data of tracked accounts through the Instagram client
 * library and stores the changes in the local SQLite database. refresh picks the accounts: every
 * stored account not refreshed in the last 15 minutes when no profile is given, or only the given
 * one. refreshAccount runs seven stages in order for one account: look up the user, page through
 * followers, page through following, build the difference strings, build four lists of follow
 * actions, then write everything to the database. Instance fields carry the id arrays, strings and
 * lists from stage to stage, and the failed flag skips every later stage once set. buildResult
 * then records the refresh time, shows a notification and returns a LogResult.
 */
package today.unfollow.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.google.common.primitives.Longs;

import dev.niekirk.com.instagram4android.requests.InstagramGetUserFollowersRequest;
import dev.niekirk.com.instagram4android.requests.InstagramGetUserFollowingRequest;
import dev.niekirk.com.instagram4android.requests.InstagramSearchUsernameRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetUserFollowersResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsernameResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import account.drawer.AccountDrawer;
import account.drawer.AccountSession;
import account.drawer.UserConverters;

import app.broadcast.AppUtils;
import app.broadcast.NetworkUtils;
import app.broadcast.NotificationData;

import dev.niekirk.com.instagram4android.Instagram4Android;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.FfLogDao;
import today.unfollow.sqli.twitter.FollowAction;
import today.unfollow.sqli.twitter.FollowActionDao;
import today.unfollow.sqli.twitter.PendingUnfollowDao;
import today.unfollow.sqli.twitter.TempUsers;
import today.unfollow.sqli.twitter.TempUsersDao;
import today.unfollow.sqli.twitter.UserDiffDao;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.sqli.twitter.UserProfile;
import today.unfollow.unfollowtools.R;

/**
 * Instance fields hold one account's results between the stages of refreshAccount and into
 * buildResult, and progress spans a whole refresh call, so one instance runs one refresh at a
 * time.
 */
public class AccountRefresher {
    private Context context;
    /**
     * True when refresh was called with a null profile; it suppresses the manual start and error
     * broadcasts and the plain refresh notification.
     */
    private boolean isAutomatic;
    /**
     * Set from the profile in refreshAccount; it suffixes the preference keys and is the extra
     * handed to MainBaseActivity by both notifications.
     */
    public String userId;
    private String username;
    /**
     * The user id divided by 1000 and rounded, used both as the notification id and as the
     * PendingIntent request code of the unfollowers notification.
     */
    private int notificationId;

    /**
     * Result of the username search in stage 1; it may be null, and stage 7 writes it through
     * UserFfDao only when it is not.
     */
    public InstagramUser user;

    /**
     * Once true, the stage loop jumps to its end and buildResult takes the failure branch.
     */
    private boolean failed;

    /**
     * Reset to -1 for each account; buildResult uses the wait toast text instead of the generic
     * error text only when it holds another value.
     */
    private int remainingWait;

    private String notificationTitle;

    /**
     * Ids gathered over all pages of stages 2 and 3, then read by stages 4 to 7.
     */
    private long[] followerIds;
    private long[] followingIds;

    /**
     * Each list matches an action type code, the same code given to buildActions and
     * insertFollowAction: 0 unfollowers, 1 unfollowed by you, 2 new followers, 3 new following.
     */
    private List<FollowAction> unfollowers;
    private List<FollowAction> newFollowers;
    private List<FollowAction> newFollowing;
    private List<FollowAction> unfollowedByYou;

    /**
     * Difference strings built in stage 4 and stored through UserDiffDao in stage 7.
     */
    private String noFansJson;
    private String fansJson;
    private String mutualFriendsJson;
    /**
     * Count of pages fetched; it is reset in refresh but not per account, so percentages keep
     * growing across all accounts of one automatic run.
     */
    private int progress;
    /**
     * Static and incremented per refresh notification, so each one gets its own notification id
     * and PendingIntent request code.
     */
    private static int requestCode = 1;

    private SharedPreferences preferences;

    public AccountRefresher(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Runs the stages for one profile and returns buildResult's result, except for a null profile,
     * which returns its own user_not_found result at once without notifying. totalToRefresh is the
     * page estimate used as the denominator of the progress bar.
     */
    private LogResult refreshAccount(final UserProfile userProfile, boolean isAutomatic, NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder, int totalToRefresh) {
        // Clears the state left by the previous account, since the same instance refreshes several
        // accounts in turn.
        remainingWait = -1;
        failed = false;
        notificationTitle = "";

        LogResult result = new LogResult();

        preferences = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Every method here opens the database through the same helper name and version 4.
        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase db = helper.openWritableDatabase();

        this.isAutomatic = isAutomatic;
        // This early return skips buildResult, so no timestamp, notification or error broadcast is
        // produced.
        if (userProfile == null) {
            failed = true;
            editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - Can't access to logs");
            editor.apply();
            result.setStatus("user_not_found");
            result.setMessage("No user found for the account");
            return result;
        }
        this.userId = userProfile.getUserId();

        Instagram4Android instagramClient = AccountSession.getUserById(context, userProfile.getUserId());
        // If no client is stored for this id, or isLoggedIn() returns false, every step is skipped and the
        // refresh ends as failed.
        if(instagramClient == null || !instagramClient.isLoggedIn()){
            failed = true;
        }
        this.username = "@" + userProfile.getScreenName();
        // For example, an id of "12345678" gives 12345.678, which rounds to 12346.
        this.notificationId = (int) Math.round(Double.parseDouble(userId) / 1000);

        // A manual refresh tells UpdateInfoReceiver listeners that work has started; messageonly
        // true marks it as a plain status message.
        if (!isAutomatic) {
            Intent intent = new Intent(UpdateInfoReceiver.refreshAction);
            intent.putExtra("messageonly", true);
            intent.putExtra("message", context.getString(R.string.ad_refresh_manual_message));
            context.sendBroadcast(intent);
        }

        // Checks for internet connection
        if (!NetworkUtils.isNetworkConnected(context)) {
            // The status set here stays on the local result; failed makes the loop skip every
            // stage and buildResult report update_data.
            failed = true;
            editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - No Internet NetWork");
            editor.apply();
            result.setStatus("no_internet");
            result.setMessage("No Internet connection to proceed");
        }
        // counter names the stage to run, 1 to 7; 8 ends the loop, and a failed flag sets it to 8
        // straight away.
        int counter = 1;
        while (counter!= 8) {
            if (failed) {
                counter = 8;
                continue;
            }
            if (counter == 1) {
                // Look up the account's Instagram user
                    try {
                        InstagramSearchUsernameResult instagramSearchUsernameResult = instagramClient.sendRequest(new InstagramSearchUsernameRequest(userProfile.getScreenName()));
                        // The status is compared with "fail" ignoring case; user is still taken
                        // from the result after a failed search.
                        if (instagramSearchUsernameResult.getStatus().toLowerCase().compareTo("fail")== 0) {
                            failed = true;
                            result.setStatus("search_user");
                            result.setFollowersBefore(userProfile.getFollowersCount());
                            result.setFollowingBefore(userProfile.getFollowingCount());
                            if(instagramSearchUsernameResult.getMessage()!= null) {
                                result.setMessage(instagramSearchUsernameResult.getMessage());
                            }
                        }
                        this.user = instagramSearchUsernameResult.getUser();
                    }catch(IOException e){
                        e.printStackTrace();
                        failed = true;
                    }

            } else if (counter == 2) {
                // Pages through the followers: the first request has no maxId, each reply's next
                // max id feeds the next request, and the loop ends when it is null or a failure
                // breaks out.
                String maxId = null;
                List<Long> followerIdsList = new ArrayList<>();
                do {
                    try {
                        InstagramGetUserFollowersResult instagramGetUserFollowersResult = instagramClient.sendRequest(new InstagramGetUserFollowersRequest(Long.parseLong(userId), maxId));
                        if(instagramGetUserFollowersResult.getStatus()!= null && instagramGetUserFollowersResult.getStatus().toLowerCase().compareTo("fail")==0) {
                            failed = true;
                            editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - followers issue");
                            editor.apply();
                            result.setStatus("search_followers");
                            result.setFollowersBefore(userProfile.getFollowersCount());
                            result.setFollowingBefore(userProfile.getFollowingCount());
                            result.setAttemptCount(progress);
                            result.setBatchSize((userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1));
                            if(instagramGetUserFollowersResult.getMessage()!= null) {
                                result.setMessage(instagramGetUserFollowersResult.getMessage());
                            }
                            // This break only leaves the paging loop; the set failed flag is what
                            // stops the later stages.
                            break;
                        }
                        maxId = instagramGetUserFollowersResult.getNext_max_id();
                        // Each page is saved as TempUsers so that showUnfollowersNotification can
                        // later read names and pictures by id.
                        ArrayList<TempUsers> tempUsersList = UserConverters.toTempUsers(instagramGetUserFollowersResult.getUsers());
                        if (tempUsersList != null) {
                            if (tempUsersList.size() > 0) {
                                UserConverters.saveTempUsers(context, tempUsersList);
                                for (TempUsers temp : tempUsersList) {
                                    followerIdsList.add(Long.parseLong(temp.getUserIdValue()));
                                }
                            }
                        }
                    } catch (IOException e) {
                        failed = true;
                        editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - followers issue");
                        result.setStatus("search_followers");
                        result.setFollowersBefore(userProfile.getFollowersCount());
                        result.setFollowingBefore(userProfile.getFollowingCount());
                        result.setAttemptCount(progress);
                        result.setBatchSize((userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1));
                        result.setMessage("Something wrong happened");
                        editor.apply();
                        break;
                    }
                    ++progress;
                    // For example, with totalToRefresh 4 and progress 3 this gives 75; the cap at
                    // 100 covers runs that fetch more pages than the estimate.
                    int progressPercent = progress * 100 / totalToRefresh;
                    if (progressPercent > 100) {
                        progressPercent = 100;
                    }
                    notificationBuilder.setProgress(100, progressPercent, false);
                    // Id 1 is the same notification refresh finishes on, so every page updates a
                    // single progress bar.
                    notificationManager.notify(1, notificationBuilder.build());

                    // Waits 100 to 300 ms between page requests.
                    SystemClock.sleep(100 + new Random().nextInt(201));
                } while (maxId != null);
                followerIds = Longs.toArray(followerIdsList);
                if (followerIds == null) {
                    failed = true;
                    editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - followers issue");
                    editor.apply();
                }
            } else if (counter == 3) {
                // Same paging as the followers stage, using the following request; its reply is
                // read as the same result type.
                String maxId = null;
                List<Long> followingIdsList = new ArrayList<>();
                do {
                    try {
                        InstagramGetUserFollowersResult followingResult = instagramClient.sendRequest(new InstagramGetUserFollowingRequest(Long.parseLong(userId), maxId));
                        if(followingResult.getStatus()!= null && followingResult.getStatus().toLowerCase().compareTo("fail")==0) {
                            failed = true;
                            editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - following issue");
                            editor.apply();
                            result.setStatus("search_following");
                            result.setFollowersBefore(userProfile.getFollowersCount());
                            result.setFollowingBefore(userProfile.getFollowingCount());
                            result.setAttemptCount(progress);
                            result.setBatchSize((userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1));
                            if(followingResult.getMessage()!= null) {
                                result.setMessage(followingResult.getMessage());
                            }
                            break;
                        }
                        maxId = followingResult.getNext_max_id();
                        ArrayList<TempUsers> tempUsersList = UserConverters.toTempUsers(followingResult.getUsers());
                        if (tempUsersList != null) {
                            if (tempUsersList.size() > 0) {
                                UserConverters.saveTempUsers(context, tempUsersList);
                                for (TempUsers temp : tempUsersList) {
                                    followingIdsList.add(Long.parseLong(temp.getUserIdValue()));
                                }
                            }
                        }
                    } catch (IOException e) {
                        failed = true;
                        editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - following issue");
                        editor.apply();
                        result.setStatus("search_following");
                        result.setFollowersBefore(userProfile.getFollowersCount());
                        result.setFollowingBefore(userProfile.getFollowingCount());
                        result.setAttemptCount(progress);
                        result.setBatchSize((userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1));
                        result.setMessage("Something wrong happened");
                        break;
                    }
                    ++progress;
                    int progressPercent = progress * 100 / totalToRefresh;
                    if (progressPercent > 100) {
                        progressPercent = 100;
                    }
                    notificationBuilder.setProgress(100, progressPercent, false);
                    notificationManager.notify(1, notificationBuilder.build());
                    SystemClock.sleep(100 + new Random().nextInt(201));
                } while (maxId != null);
                followingIds = Longs.toArray(followingIdsList);
                if (followingIds == null) {
                    failed = true;
                    editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - following issue");
                    editor.apply();
                }
            } else if (counter == 4) {
                try {
                    // noFansJson, fansJson and mutualFriendsJson come from the reverse difference,
                    // the difference and the common ids of the two arrays, each from a new
                    // AccountDrawer.
                    noFansJson = new AccountDrawer(context).toReverseDifferenceString(followerIds,followingIds);
                    fansJson = new AccountDrawer(context).toDifferenceString(followerIds,followingIds);
                    mutualFriendsJson = new AccountDrawer(context).toCommonIdString(followerIds,followingIds);
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - Can't evaluate stats 1");
                    editor.apply();
                    result.setStatus("search_fans");
                    result.setFollowersBefore(userProfile.getFollowersCount());
                    result.setFollowingBefore(userProfile.getFollowingCount());
                    result.setAttemptCount(progress);
                    result.setBatchSize((userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1));
                    result.setMessage("Something wrong happened");
                }
            } else if (counter == 5) {
                try {
                    // Codes 2 and 0 ask buildActions for the new followers and unfollowers lists;
                    // stage 7 stores them under the same codes.
                    newFollowers = new AccountDrawer(context).buildActions(userId, followerIds, followingIds, 2);
                    unfollowers = new AccountDrawer(context).buildActions(userId, followerIds, followingIds, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - Can't evaluate stats 2");
                    editor.apply();
                    failed = true;
                    result.setStatus("search_unfollowers");
                    result.setFollowersBefore(userProfile.getFollowersCount());
                    result.setFollowingBefore(userProfile.getFollowingCount());
                    result.setAttemptCount(progress);
                    result.setBatchSize((userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1));
                    result.setMessage("Something wrong happened");
                }
            } else if (counter == 6) {
                try {
                    // Codes 3 and 1 give the new following and unfollowed by you lists.
                    newFollowing = new AccountDrawer(context).buildActions(userId, followerIds, followingIds, 3);
                    unfollowedByYou = new AccountDrawer(context).buildActions(userId, followerIds, followingIds, 1);
                } catch (Exception e) {
                    failed = true;
                    editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - Can't evaluate stats 3");
                    editor.apply();
                    e.printStackTrace();
                    result.setStatus("search_followers");
                    result.setFollowersBefore(userProfile.getFollowersCount());
                    result.setFollowingBefore(userProfile.getFollowingCount());
                    result.setAttemptCount(progress);
                    result.setBatchSize((userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1));
                    result.setMessage("Something wrong happened");
                }
            } else {
                //update db
                if(!db.isOpen()){
                    try {
                        helper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
                        db = helper.openWritableDatabase();
                    }catch (Exception e){
                        failed = true;
                        editor.putString(AppUtils.LAST_REFRESH_ERROR_KEY + userId, AccountDrawer.formatDateTime(new Date()) + " - Can't record!");
                        editor.apply();
                        break;
                    }
                }
                if(user!= null)
                    new UserFfDao(context, db).updateUser(user,userId);
                // Each record is updated when one exists for the user id and inserted otherwise.
                if (new FfLogDao(context, db).getFfLog(userId) == null) {
                    new FfLogDao(context, db).insertFfLog(followerIds, followingIds, userId);
                } else {
                    new FfLogDao(context, db).updateFfLog(followerIds, followingIds, userId);
                }
                if (new UserDiffDao(context, db).getUserDiff(userId) == null) {
                    // The stats go in as fans, no fans, mutual friends, in the same order for both
                    // insert and update.
                    new UserDiffDao(context, db).insertUserDiff(fansJson, noFansJson, mutualFriendsJson, userId);
                } else {
                    new UserDiffDao(context, db).updateUserDiff(fansJson, noFansJson, mutualFriendsJson, userId);
                }
                if(newFollowers!= null) {
                    for (FollowAction followAction : newFollowers) {
                        // One row per action, stored with the type code it was built with.
                        new FollowActionDao(context, db).insertFollowAction(followAction, userId, 2);
                    }
                }
                if(unfollowers!= null) {
                    for (FollowAction followAction : unfollowers) {
                        new FollowActionDao(context, db).insertFollowAction(followAction, userId, 0);
                    }
                }
                if(newFollowing!= null) {
                    for (FollowAction followAction : newFollowing) {
                        new FollowActionDao(context, db).insertFollowAction(followAction, userId, 3);
                    }
                }
                if(unfollowedByYou!= null) {
                    for (FollowAction followAction : unfollowedByYou) {
                        new FollowActionDao(context, db).insertFollowAction(followAction, userId, 1);
                    }
                }
                // A stored pending unfollow for this account is removed after each successful
                // write.
                if(new PendingUnfollowDao(context, db).getPendingUnfollow(userId)!= null){
                    new PendingUnfollowDao(context, db).deletePendingUnfollow(userId);
                }
            }

            // Moves to the next stage, so each stage runs once, in order 1 to 7, before 8 ends the
            // loop.
            if (counter == 1)
                counter = 2;
            else if (counter == 2)
                counter = 3;
            else if (counter == 3)
                counter = 4;
            else if (counter == 4)
                counter = 5;
            else if (counter == 5)
                counter = 6;
            else if (counter == 6)
                counter = 7;
            else counter = 8;
        }

        return buildResult(userProfile);
    }

    private void showRefreshNotification() {
        // The post-increment gives each refresh notification a new id and request code.
        int requestId = requestCode++;
        Intent intent = new Intent(context, MainBaseActivity.class);
        intent.putExtra("notificationRefresh", userId);
        // The activity receives the user id in the notificationRefresh extra; SINGLE_TOP reuses a
        // running top instance and NEW_TASK allows starting it from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        // From API 23 the PendingIntent is made immutable; ONE_SHOT lets it be sent only once.
        if (Build.VERSION.SDK_INT >= 23)
            pendingIntent = PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        else
            pendingIntent = PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_ONE_SHOT);

        String title = context.getString(R.string.nt_title_refresh);
        String text = context.getString(R.string.nt_message_refresh);

        NotificationData notificationData = new NotificationData();
        notificationData.setSubtitle(username);
        notificationData.setNotificationId(requestId);
        notificationData.setTitle(title);
        notificationData.setContentIntent(pendingIntent);
        notificationData.setText(text);
        notificationData.setSmallIconRes(R.drawable.notification_icon);

        AppUtils.showNotification(context, notificationData);
    }

    /**
     * Shows the unfollowers of the current account, using the TempUsers saved while paging for
     * their names and pictures.
     */
    private void showUnfollowersNotification(List<FollowAction> unfollowers) {
        Intent intent = new Intent(context, MainBaseActivity.class);
        intent.putExtra("notificationUnfollowers", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 23)
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        else
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        // Target user ids are parsed into longs to look the saved users up by id.
        long[] ids = new long[unfollowers.size()];
        int i = 0;
        for(FollowAction action: unfollowers){
            ids[i] = Long.parseLong(action.getTargetUserId());
            i++;
        }
        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase db = helper.openWritableDatabase();
        ArrayList<TempUsers> userList = new TempUsersDao(context, db).getUsersByIds(ids);

        Bitmap bitmap;
        try {
            com.bumptech.glide.RequestBuilder<Bitmap> glideRequest = com.bumptech.glide.Glide.with(context).asBitmap();

            // Only the first looked-up user's picture becomes the large icon.
            glideRequest.load(userList.get(0).getProfilePicture());

            // submit(250, 250).get() waits for the image, blocking the calling thread; any
            // exception falls back to the app logo.
            bitmap = glideRequest.submit(250, 250).get();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        }

        String text;
        // Reads the field rather than the parameter; buildResult passes the field, so both hold
        // the same list. More than one gives the plural text with the count.
        if (this.unfollowers != null) {
            if (this.unfollowers.size() > 1)
                text = context.getString(R.string.nt_message_s, String.valueOf(this.unfollowers.size()));
            else
                text = context.getString(R.string.nt_message);
        } else {
            text = context.getString(R.string.nt_message);
        }

        notificationTitle = "@" + userList.get(0).getScreenName() + " " + context.getString(R.string.nt_title);

        NotificationData notificationData = new NotificationData();
        notificationData.setSubtitle(username);
        notificationData.setNotificationId(notificationId);
        notificationData.setTitle(notificationTitle);
        notificationData.setLargeIcon(bitmap);
        notificationData.setContentIntent(pendingIntent);
        notificationData.setUsers(userList);
        notificationData.setText(text);
        notificationData.setSmallIconRes(R.drawable.notification_icon);

        AppUtils.showNotification(context, notificationData);
    }

    /**
     * Builds the LogResult returned by refreshAccount from the failed flag and the instance
     * fields, and handles the user-facing messages.
     */
    private LogResult buildResult(UserProfile userProfile){
        String error = null;
        LogResult result = new LogResult();
        SharedPreferences minePreferences = context.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        this.preferences = minePreferences;
        if (!failed) {
            SharedPreferences.Editor editor = minePreferences.edit();
            // This timestamp is what refresh reads to skip accounts refreshed in the last 15
            // minutes.
            editor.putString("last_refresh-" + userId, AccountDrawer.formatDateTime(new Date()));
            editor.apply();
            // Unfollowers take priority and show only when the notification preference is on,
            // defaulting to on; otherwise a manual refresh gets the plain refresh notification.
            if (unfollowers != null && unfollowers.size() > 0 && preferences.getBoolean(AppUtils.NOTIFICATION_KEY, true)) {
                showUnfollowersNotification(unfollowers);
            } else if (!isAutomatic && !failed) {
                showRefreshNotification();
            }
            result.setStatus("success");
            result.setFollowersBefore(userProfile.getFollowersCount());
            result.setFollowingBefore(userProfile.getFollowingCount());
            result.setAttemptCount(progress);
            // Batch size is the page estimate: 450 followers and 120 following give (2+1)+(0+1) =
            // 4.
            result.setBatchSize((userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1));
            result.setMessage("Data have been updated");
        } else {
            // An automatic run leaves error null, so no broadcast is sent for it.
            if(!isAutomatic) {
                if (remainingWait != -1)
                    error = context.getString(R.string.toast_refresh_wait, String.valueOf(remainingWait));
                else
                    error = context.getString(R.string.toast_refresh_error);
            }
            result.setStatus("update_data");
            result.setFollowersBefore(userProfile.getFollowersCount());
            result.setFollowingBefore(userProfile.getFollowingCount());
            result.setAttemptCount(progress);
            result.setBatchSize((userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1));
            result.setMessage("Something wrong happened");
        }
        if(!isAutomatic && error!= null) {
            // messageonly false marks the message as an error for UpdateInfoReceiver listeners.
            Intent intent = new Intent(UpdateInfoReceiver.refreshAction);
            intent.putExtra("messageonly", false);
            intent.putExtra("message", error);
            context.sendBroadcast(intent);
        }
        return result;
    }

    /**
     * Refreshes one profile, or every stored account when requestedProfile is null, and returns
     * the result of the last refreshed account; this is null when automatic and every account is
     * skipped or none is stored.
     */
    public LogResult refresh(UserProfile requestedProfile, NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase db = helper.openWritableDatabase();
        ArrayList<UserProfile> userProfiles = new UserFfDao(context, db).getBasicUsers();
        int totalToRefresh = 0;

        progress = 0;

        LogResult result = null;

        // A null profile marks the run as automatic.
        this.isAutomatic = requestedProfile == null;

        if (isAutomatic) {
            for(UserProfile userProfile: userProfiles){
                // Estimates pages per account as one per 200 of each count, plus one each. For
                // example, 450 followers and 120 following give (2+1)+(0+1) = 4. Every account adds
                // at least 2, so a non-empty list never makes the total zero.
                totalToRefresh += (userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1);
            }
            // Progress of the accounts skipped because they were refreshed recently
            int skippedProgress = 0;
            for(UserProfile userProfile: userProfiles){
                boolean update = false;
                // No stored timestamp, or one that can't be parsed, means the account is
                // refreshed.
                String lastRefresh = preferences.getString("last_refresh-" + userProfile.getUserId(), null);

                if(lastRefresh!= null) {
                    // Accounts refreshed within the last 15 minutes are skipped.
                    Date fifteenMinutesAgo = new Date(new Date().getTime() - TimeUnit.MINUTES.toMillis(15L));
                    Date lastRefreshDate = AccountDrawer.parseDateTime(lastRefresh);
                    if (lastRefreshDate == null || lastRefreshDate.before(fifteenMinutesAgo)) {
                        update = true;
                    }
                }else {
                    update = true;
                }
                if(update){
                    // Every account gets the same total, so progress keeps rising across accounts.
                    result = refreshAccount(userProfile, isAutomatic, notificationManager, notificationBuilder, totalToRefresh);
                }else{
                    // A skipped account adds its own page estimate; this percentage counts only
                    // skipped accounts, not the pages counted in progress.
                    skippedProgress += (userProfile.getFollowersCount() / 200 + 1) + (userProfile.getFollowingCount() / 200 + 1);
                    int progressPercent = skippedProgress * 100 / totalToRefresh;
                    if (progressPercent > 100)
                        progressPercent = 100;
                    // Waits 500 to 1000 ms before showing the skipped account's progress.
                    SystemClock.sleep(500 + new Random().nextInt(501));

                    notificationBuilder.setProgress(100, progressPercent, false);
                    notificationManager.notify(1, notificationBuilder.build());
                }
            }
        } else {
            // A manual refresh estimates pages for the requested profile alone.
            totalToRefresh += (requestedProfile.getFollowersCount() / 200 + 1) + (requestedProfile.getFollowingCount() / 200 + 1) + 0;
            result = refreshAccount(requestedProfile, isAutomatic, notificationManager, notificationBuilder, totalToRefresh);
        }

        // Always ends on a full bar, whatever each account's outcome.
        notificationBuilder.setProgress(100, 100, false);
        notificationManager.notify(1, notificationBuilder.build());

        return result;
    }
}
