/*
 * Builds the navigation drawer's header and menu for the current account, and answers count and
 * id-list queries over that account's stored follower data. Every query reads the same SQLite data
 * through DatabaseHelper: the FfLog follower and following JSON id arrays, the diff record,
 * whitelist entries and dated follow actions. Most queries then adjust these with four pending id
 * lists (follows, unfollows, blocks, unblocks) before counting or returning them. An integer type
 * code picks the list: countItems returns its size, getUserIds its ids, and pageIds cuts those ids
 * into pages of 20. refreshDrawer and buildAccountMenu write the counts into the drawer, with
 * buildAccountMenu switching between the account list and the main menu through a static flag.
 * getChartData rebuilds daily follower totals by walking back from today's count.
 */
package account.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.common.primitives.Longs;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.tasks.DeleteAccountTask;
import app.fragments.UserListFragment;
import app.broadcast.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.sqli.twitter.TempUsers;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.DiffRecord;
import today.unfollow.sqli.twitter.FfLog;
import today.unfollow.sqli.twitter.FfLogDao;
import today.unfollow.sqli.twitter.FollowAction;
import today.unfollow.sqli.twitter.FollowActionDao;
import today.unfollow.sqli.twitter.PendingUnfollow;
import today.unfollow.sqli.twitter.PendingUnfollowDao;
import today.unfollow.sqli.twitter.UserDiffDao;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.sqli.twitter.UserProfile;
import today.unfollow.sqli.twitter.WhitelistEntry;
import today.unfollow.sqli.twitter.WhitelistDao;
import today.unfollow.unfollowtools.R;

/**
 * Manages nav drawer
 */
public class AccountDrawer {

    /**
     * Used by every instance method for database and preference access; the static methods ignore
     * it and take a Context argument instead.
     */
    private Context context;
    /**
     * Name of the preferences file that getUserIds and pageIds read display options from; the
     * drawer methods, getActionsByType and getChartData read the current user id from
     * AccountSession.prefsName instead.
     */
    public static String prefsName = "FF_TWITTER";
    /**
     * Static, so all instances share it; getUserIds and pageIds reassign it on each call before
     * reading, so neither depends on an earlier call having set it.
     */
    private static SharedPreferences prefs;

    public AccountDrawer(Context c) {
        this.context = c;
    }

    /**
     * Parses a "yyyy-MM-dd" day string and returns null when the text does not parse, because the
     * ParseException is swallowed; getChartData uses it to compare whole days without time of day.
     */
    private static Date parseDate(String date) {
        // format string to date ->
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException ignored) {
        }
        return newDate;
    }

    /**
     * The context must be an Activity whose layout holds R.id.nav_view, because it is cast and
     * searched directly. The method fills the header with the owner's name, counts and picture,
     * re-inflates the main menu and writes each list's badge count into its menu action view. When
     * no stored profile matches the current user id, it returns before any view is touched.
     */
    public static void refreshDrawer(Context context) {
        Activity host = (Activity) context;
        NavigationView navigationView = host.findViewById(R.id.nav_view);
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        // current_user_id selects whose data every query below reads; the same key is read by
        // buildAccountMenu, getActionsByType and getChartData.
        String mUserId = preferences.getString("current_user_id", "");
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        UserProfile owner = new UserFfDao(context, database).getUser(mUserId);
        if (owner == null) {
            return;
        }

        boolean darkMode = preferences.getBoolean(AppUtils.DARK_MODE_KEY, false);

        View headerView = navigationView.getHeaderView(0);

        TextView ownerScreenName = headerView.findViewById(R.id.owner_screen_name);
        TextView accountTweets = headerView.findViewById(R.id.account_tweets);
        TextView ownerStatuses = headerView.findViewById(R.id.owner_statuses);
        TextView accountFollowing = headerView.findViewById(R.id.account_following);
        TextView ownerFriends = headerView.findViewById(R.id.owner_friends);
        TextView accountFollowers = headerView.findViewById(R.id.account_followers);
        TextView ownerFollowers = headerView.findViewById(R.id.owner_followers);

        // Header text and arrow colours come from one of three schemes: white when the owner has
        // an HD picture, gray_n in dark mode, gray_d otherwise, and the HD-picture check wins over
        // dark mode. buildAccountMenu repeats the same choice, so a change here has to be made
        // there as well.
        if (owner.getHdProfilePicture() != null) {
            AppUtils.tintDrawable(context, R.drawable.ic_arrow_drop_up, R.color.white);
            AppUtils.tintDrawable(context, R.drawable.ic_arrow_drop_down, R.color.white);

            ownerScreenName.setTextColor(ContextCompat.getColor(context, R.color.white));
            accountTweets.setTextColor(ContextCompat.getColor(context, R.color.white));
            ownerStatuses.setTextColor(ContextCompat.getColor(context, R.color.white));
            accountFollowing.setTextColor(ContextCompat.getColor(context, R.color.white));
            ownerFriends.setTextColor(ContextCompat.getColor(context, R.color.white));
            accountFollowers.setTextColor(ContextCompat.getColor(context, R.color.white));
            ownerFollowers.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else if (darkMode) {
            AppUtils.tintDrawable(context, R.drawable.ic_arrow_drop_up, R.color.gray_n);
            AppUtils.tintDrawable(context, R.drawable.ic_arrow_drop_down, R.color.gray_n);

            ownerScreenName.setTextColor(ContextCompat.getColor(context, R.color.gray_n));
            accountTweets.setTextColor(ContextCompat.getColor(context, R.color.gray_n));
            ownerStatuses.setTextColor(ContextCompat.getColor(context, R.color.gray_n));
            accountFollowing.setTextColor(ContextCompat.getColor(context, R.color.gray_n));
            ownerFriends.setTextColor(ContextCompat.getColor(context, R.color.gray_n));
            accountFollowers.setTextColor(ContextCompat.getColor(context, R.color.gray_n));
            ownerFollowers.setTextColor(ContextCompat.getColor(context, R.color.gray_n));
        } else {
            AppUtils.tintDrawable(context, R.drawable.ic_arrow_drop_up, R.color.gray_d);
            AppUtils.tintDrawable(context, R.drawable.ic_arrow_drop_down, R.color.gray_d);

            ownerScreenName.setTextColor(ContextCompat.getColor(context, R.color.gray_d));
            accountTweets.setTextColor(ContextCompat.getColor(context, R.color.gray_d));
            ownerStatuses.setTextColor(ContextCompat.getColor(context, R.color.gray_d));
            accountFollowing.setTextColor(ContextCompat.getColor(context, R.color.gray_d));
            ownerFriends.setTextColor(ContextCompat.getColor(context, R.color.gray_d));
            accountFollowers.setTextColor(ContextCompat.getColor(context, R.color.gray_d));
            ownerFollowers.setTextColor(ContextCompat.getColor(context, R.color.gray_d));
        }

        // The add-account icon tint depends only on dark mode, unlike the header colours chosen
        // above.
        if (darkMode) {
            AppUtils.tintDrawable(context, R.drawable.ic_person_add, R.color.gray_c);
        } else {
            AppUtils.tintDrawable(context, R.drawable.ic_person_add, R.color.black);
        }

        ImageView ownerProfilePicture = headerView.findViewById(R.id.owner_profile_picture);

        ImageView socialIcon = headerView.findViewById(R.id.icon_indicator_social);
        socialIcon.setImageResource(R.drawable.instagram_logo);

        // inflateMenu adds items to whatever the menu already holds, so clearing first keeps a
        // second call, or a call after buildAccountMenu has shown the account list, from leaving
        // old items behind.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.activity_main_drawer);
        // State sets pair by index with the colours below: index 0 matches unchecked items and
        // index 1 checked items, and ColorStateList takes the first state set that matches.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] colors;
        if (darkMode) {
            colors = new int[]{
                    ContextCompat.getColor(context, R.color.gray_c),
                    ContextCompat.getColor(context, R.color.gray_dm)
            };
        } else {
            colors = new int[]{
                    ContextCompat.getColor(context, R.color.black),
                    ContextCompat.getColor(context, R.color.colorPrimary)
            };
        }
        ColorStateList list = new ColorStateList(states, colors);
        navigationView.setItemIconTintList(list);

        // Type 6 counts stored following adjusted by pending unfollows and follows, and type 7 the
        // stored follower list; both are 0 when the account has no FfLog row.
        int followingCount = AccountDrawer.countItems(context, mUserId, 6, null, null);
        int followerCount = AccountDrawer.countItems(context, mUserId, 7, null, null);

        ownerScreenName.setText(owner.getScreenName());
        ownerFriends.setText(AppUtils.formatCount(followingCount));
        ownerFollowers.setText(AppUtils.formatCount(followerCount));
        ownerStatuses.setText(AppUtils.formatCount(owner.getPostCount()));
        // The picture load is skipped while the activity is finishing, so Glide is not asked to
        // start a request for an activity that is going away.
        if (!host.isFinishing()) {
            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(context).load(owner.getProfilePicture());
            requestBuilder.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform());
            requestBuilder.into(ownerProfilePicture);
        }

        // These types count over all stored data, so null is passed for both dates; countItems
        // reads the dates only for types 1 and 3.
        int fanCount = AccountDrawer.countItems(context, mUserId, 2, null, null);
        int nonFollowersCount = AccountDrawer.countItems(context, mUserId, 0, null, null);
        int mutualCount = AccountDrawer.countItems(context, mUserId, 4, null, null);
        int likedCount = AccountDrawer.countItems(context, mUserId, 8, null, null);
        int dislikedCount = AccountDrawer.countItems(context, mUserId, 9, null, null);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Today's window runs from "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 23:59:59" in the default
        // time zone, so the unfollow and new-follower badges count only actions dated today, in
        // the same text format that formatDateTime stamps on actions.
        String currentDateStart = sdf.format(new Date(cal.getTimeInMillis())) + " 00:00:00";
        String currentDateEnd = sdf.format(new Date(cal.getTimeInMillis())) + " 23:59:59";

        int unfollowerCount = AccountDrawer.countItems(context, mUserId, 1, currentDateStart, currentDateEnd);
        int newFollowerCount = AccountDrawer.countItems(context, mUserId, 3, currentDateStart, currentDateEnd);

        // Each badge lives inside its menu item's action view, so activity_main_drawer must give
        // these items a LinearLayout action view containing the notif_count ids, or the cast or
        // the lookup fails here.
        LinearLayout navWhitelistItem = (LinearLayout) navigationView.getMenu().findItem(R.id.nav_whitelist).getActionView();

        // The whitelist item carries two badges: notif_count_1 shows type 8, the entries with
        // action value 1, and notif_count_2 shows type 9, the entries with value 0.
        TextView likedTxt = navWhitelistItem.findViewById(R.id.notif_count_1);
        likedTxt.setText(String.valueOf(likedCount));

        TextView dislikedTxt = navWhitelistItem.findViewById(R.id.notif_count_2);
        dislikedTxt.setText(String.valueOf(dislikedCount));

        LinearLayout navNoFollowerItem = (LinearLayout) navigationView.getMenu().findItem(R.id.nav_no_follow_back).getActionView();
        TextView nonFollowersTxt = navNoFollowerItem.findViewById(R.id.notif_count);

        nonFollowersTxt.setText(String.valueOf(nonFollowersCount));

        LinearLayout navWhoFansItem = (LinearLayout) navigationView.getMenu().findItem(R.id.nav_fan).getActionView();
        TextView fanTxt = navWhoFansItem.findViewById(R.id.notif_count);

        fanTxt.setText(String.valueOf(fanCount));

        LinearLayout navWhoMutualFriendsItem = (LinearLayout) navigationView.getMenu().findItem(R.id.nav_mutual_friends).getActionView();
        TextView mutualFriendsTxt = navWhoMutualFriendsItem.findViewById(R.id.notif_count);

        mutualFriendsTxt.setText(String.valueOf(mutualCount));

        LinearLayout navWhoRemove = (LinearLayout) navigationView.getMenu().findItem(R.id.nav_unfollow).getActionView();
        TextView removeTxt = navWhoRemove.findViewById(R.id.notif_count);
        removeTxt.setText(String.valueOf(unfollowerCount));

        LinearLayout navWhoFollow = (LinearLayout) navigationView.getMenu().findItem(R.id.nav_follow).getActionView();
        TextView followTxt = navWhoFollow.findViewById(R.id.notif_count);
        followTxt.setText(String.valueOf(newFollowerCount));

        // nav_pro may be missing from the inflated menu, hence the null check; when it is there it
        // is hidden exactly when MainBaseActivity.adsFree is set.
        MenuItem navGoPro = navigationView.getMenu().findItem(R.id.nav_pro);

        if (navGoPro != null) {
            if (MainBaseActivity.adsFree) {
                navGoPro.setVisible(false);
            } else {
                navGoPro.setVisible(true);
            }
        }
    }

    /**
     * Produces the "yyyy-MM-dd" day key used in getChartData's walk; it has to match the day part
     * taken from stored action dates for those counts to be found.
     */
    private String formatDay(Date date) {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDate.format(date);
    }

    public static String formatShortDateTime(Date date) {
        // Month, day and 24-hour time, with no year and no seconds.
        SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        return simpleDate.format(date);
    }

    /* formats a date as standard date-time string */
    public static String formatDateTime(Date date) {
        // This pattern is the one parseDateTime reads and the one buildActions stamps on new
        // actions, so the three have to change together.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDate.format(date);
    }

    /* returns FollowAction models of type action */
    private ArrayList<FollowAction> getActionsByType(int actionType, String startDate, String endDate) {
        // Keeps value-1 actions for type 3 and value-0 actions for type 1 from the current user's
        // grouped actions in the window; any other type gives an empty list, and null comes back
        // only when the DAO returns null.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        String mUserId = preferences.getString("current_user_id", "");
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        // Uses the grouped query, whereas countItems and getUserIds read getFollowActions, so the
        // chart counts come from the grouped rows.
        ArrayList<FollowAction> allActions = new FollowActionDao(context, database).getGroupedFollowActions(mUserId, startDate, endDate);
        ArrayList<FollowAction> desiredActions = new ArrayList<>();

        if (allActions == null) {
            return null;
        }

        for (FollowAction action : allActions) {
            if (action.getAction() == 1 && actionType == 3) {
                desiredActions.add(action);
            } else if (action.getAction() == 0 && actionType == 1) {
                desiredActions.add(action);
            }
        }
        return desiredActions;
    }

    /* returns count according to type */
    public static int countItems(Context context, String mUserId, int countType, String startDate, String endDate) {
        // Type table: 8 and 9 count whitelist entries with value 1 and 0; 6 is stored following
        // minus pending unfollows plus pending follows; 7 is stored followers; 14 and 13 are
        // follower or non-follower lists minus whitelist entries; 0, 2 and 4 come from the diff
        // record; 1 and 3 count dated actions with value 0 and 1. Any other type, and any branch
        // whose source row is missing, returns 0.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        // The four pending lists are read once here and applied by the branches below; with no
        // pending row all four are empty, so every adjustment leaves its list unchanged.
        PendingUnfollow pendingUnfollow = new PendingUnfollowDao(context, database).getPendingUnfollow(mUserId);

        long[] tmpFollowsId;
        long[] tmpUnfollowingId;
        long[] tmpBlocksId;
        long[] tmpUnblocksId;

        if (pendingUnfollow != null) {
            // These set helpers come from app.common.util.AppUtils, a different class from the
            // imported app.broadcast.AppUtils that supplies colours, keys and count formatting.
            tmpFollowsId = app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpFollowsId());
            tmpUnfollowingId = app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpUnfollowingId());
            tmpBlocksId = app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpBlocksId());
            tmpUnblocksId = app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpUnblocksId());
        } else {
            tmpFollowsId = new long[0];
            tmpUnfollowingId = new long[0];
            tmpBlocksId = new long[0];
            tmpUnblocksId = new long[0];
        }

        // Types 8 and 9 read only whitelist rows, with no FfLog or diff lookup, and a null entry
        // list counts as 0.
        if (countType == 8 || countType == 9) {
            if (countType == 8) {
                ArrayList<WhitelistEntry> entries = new WhitelistDao(context, database).getOneActionEntries(mUserId);
                return entries != null ? entries.size() : 0;
            } else {
                ArrayList<WhitelistEntry> entries = new WhitelistDao(context, database).getZeroActionEntries(mUserId);
                return entries != null ? entries.size() : 0;
            }
        } else if (countType == 7 || countType == 6) {
            FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);

            if (ffLog == null) {
                return 0;
            }

            if (countType == 7) {
                return app.common.util.AppUtils.idsFromJson(ffLog.getFollowersId()).length;
            } else {
                // Example: stored following {1,2,3}, pending unfollows {2}, pending follows {4}
                // gives {1,3}, then {1,3,4}, so the count is 3.
                long[] following = app.common.util.AppUtils.unionOfIds(app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.idsFromJson(ffLog.getFollowingId()), tmpUnfollowingId), tmpFollowsId);
                return following.length;
            }
        } else if (countType == 14 || countType == 13) {
            FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);

            if (ffLog == null) {
                return 0;
            }

            long[] whitelistUserIds;

            // Type 14 counts stored followers minus the targets of value-0 whitelist entries;
            // followers {1,2,3} with a value-0 entry for 3 count 2.
            if (countType == 14) {
                ArrayList<WhitelistEntry> entries = new WhitelistDao(context, database).getZeroActionEntries(mUserId);
                if (entries != null) {
                    whitelistUserIds = new long[entries.size()];
                    int i = 0;
                    for (WhitelistEntry entry : entries) {
                        // Long.parseLong throws NumberFormatException when a stored target id is
                        // not a decimal number, and nothing here catches it.
                        whitelistUserIds[i] = Long.parseLong(entry.getTargetUserId());
                        ++i;
                    }
                } else {
                    whitelistUserIds = new long[0];
                }
                return app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.idsFromJson(ffLog.getFollowersId()), whitelistUserIds).length;
            } else {
                ArrayList<WhitelistEntry> entries = new WhitelistDao(context, database).getOneActionEntries(mUserId);
                if (entries != null) {
                    whitelistUserIds = new long[entries.size()];
                    int i = 0;
                    for (WhitelistEntry entry : entries) {
                        whitelistUserIds[i] = Long.parseLong(entry.getTargetUserId());
                        ++i;
                    }
                } else {
                    whitelistUserIds = new long[0];
                }

                // With no diff record both parts are empty, so type 13 then counts 0 whatever the
                // whitelist holds.
                DiffRecord diff = new UserDiffDao(context, database).getUserDiff(mUserId);

                long[] nonFollowers;
                long[] mutuals;

                if (diff == null) {
                    nonFollowers = new long[0];
                    mutuals = new long[0];
                } else {
                    // No-follow-back ids with pending unfollows, blocks and unblocks removed, in
                    // that order.
                    nonFollowers = app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.differenceOfIds(
                            app.common.util.AppUtils.idsFromJson(diff.getNoFollowBackId()), tmpUnfollowingId), tmpBlocksId), tmpUnblocksId);
                    // Mutual-friend ids plus fans who also appear in pending follows.
                    mutuals = app.common.util.AppUtils.unionOfIds(app.common.util.AppUtils.idsFromJson(diff.getMutualFriendsId()),
                            app.common.util.AppUtils.intersectOfIds(app.common.util.AppUtils.idsFromJson(diff.getFansId()), tmpFollowsId));
                }
                return app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.unionOfIds(nonFollowers, mutuals), whitelistUserIds).length;
            }
        } else if (countType == 0 || countType == 2 || countType == 4) {
            DiffRecord diff = new UserDiffDao(context, database).getUserDiff(mUserId);

            if (diff == null) {
                return 0;
            }

            if (countType == 2) {
                // Type 2 counts fans not in pending follows and type 0 counts no-follow-back ids
                // not in pending unfollows; these counts do not apply the whitelist or block lists
                // that getUserIds applies to the same types.
                return app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.idsFromJson(diff.getFansId()), tmpFollowsId).length;
            } else if (countType == 0) {
                return app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.idsFromJson(diff.getNoFollowBackId()), tmpUnfollowingId).length;
            } else {
                // Type 4 builds mutual ∪ (fans ∩ pending follows) and then removes every
                // pending-follow id from that union. Example: mutual {1,2}, fans {5,6}, pending
                // follows {2,5} give {5}, then {1,2,5}, then {1}, a count of 1.
                long[] followsBack = app.common.util.AppUtils.intersectOfIds(app.common.util.AppUtils.idsFromJson(diff.getFansId()), tmpFollowsId);
                long[] followsBoth = app.common.util.AppUtils.unionOfIds(app.common.util.AppUtils.idsFromJson(diff.getMutualFriendsId()), followsBack);
                return app.common.util.AppUtils.differenceOfIds(followsBoth, tmpFollowsId).length;
            }
        } else if (countType == 3 || countType == 1) {
            // Types 1 and 3 need a date window, which refreshDrawer sets to today, and the
            // matching rows are counted one by one.
            ArrayList<FollowAction> actions = new FollowActionDao(context, database).getFollowActions(mUserId, startDate, endDate);

            if (actions == null) {
                return 0;
            }

            int count = 0;
            for (FollowAction action : actions) {
                // && binds tighter than ||, so this reads as (value 1 and type 3) or (value 0 and
                // type 1).
                if (action.getAction() == 1 && countType == 3 || action.getAction() == 0 && countType == 1) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Returns the ids in usersId that are not in the stored following list, without applying
     * pending changes; an FfLog row for mUserId has to exist.
     */
    private long[] withoutFollowing(String mUserId, long[] usersId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);
        long[] following = app.common.util.AppUtils.idsFromJson(ffLog.getFollowingId());
        return app.common.util.AppUtils.differenceOfIds(usersId, following);
    }

    /**
     * Returns the ids found in both the stored following list and usersId, again without applying
     * pending changes; an FfLog row for mUserId has to exist.
     */
    private long[] onlyFollowing(String mUserId, long[] usersId) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);
        long[] following = app.common.util.AppUtils.idsFromJson(ffLog.getFollowingId());
        return app.common.util.AppUtils.intersectOfIds(following, usersId);
    }

    /**
     * Maps each user's numeric id to whether the current account follows them, using stored
     * following adjusted by pending unfollows and follows. A null user list or a missing FfLog row
     * gives an empty map, and users with the same id end up under one key.
     */
    public static HashMap<Long, Boolean> mapFollowStatus(Context context, String mUserId, ArrayList<TempUsers> users) {
        HashMap<Long, Boolean> followingStatus = new HashMap<>();

        if (users == null) {
            return followingStatus;
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);

        if (ffLog == null) {
            return followingStatus;
        }

        long[] followingIds = app.common.util.AppUtils.idsFromJson(ffLog.getFollowingId());
        PendingUnfollow pendingUnfollow = new PendingUnfollowDao(context, database).getPendingUnfollow(mUserId);

        if (pendingUnfollow != null) {
            long[] follows = app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpFollowsId());

            // Remove pending unfollows and add pending follows
            followingIds = app.common.util.AppUtils.unionOfIds(app.common.util.AppUtils.differenceOfIds(followingIds, app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpUnfollowingId())), follows);
        }

        for (TempUsers user : users) {
            // Longs.contains scans the array in order, so each lookup costs time in proportion to
            // the following list; every user id must parse as a long.
            followingStatus.put(Long.parseLong(user.getUserIdValue()), Longs.contains(followingIds, Long.parseLong(user.getUserIdValue())));
        }

        return followingStatus;
    }

    /**
     * Same shape as mapFollowStatus but checks the stored follower list, and applies no pending
     * adjustments.
     */
    public static HashMap<Long, Boolean> mapFollowedBy(Context context, String mUserId, ArrayList<TempUsers> users) {
        HashMap<Long, Boolean> followedByStatus = new HashMap<>();

        if (users == null) {
            return followedByStatus;
        }

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);

        if (ffLog == null) {
            return followedByStatus;
        }

        long[] followerIds = app.common.util.AppUtils.idsFromJson(ffLog.getFollowersId());

        for (TempUsers user : users) {
            followedByStatus.put(Long.parseLong(user.getUserIdValue()), Longs.contains(followerIds, Long.parseLong(user.getUserIdValue())));
        }

        return followedByStatus;
    }

    /* builds and populates the account drawers items */
    public static void buildAccountMenu(Activity activity) {
        // When the account list is not shown, replaces the menu with one item per other stored
        // account plus an add-account item; otherwise hands back to refreshDrawer to restore the
        // main menu. Like refreshDrawer, it returns early when the owner's profile is missing, and
        // in that case the flag is not flipped.
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        String mUserId = preferences.getString("current_user_id", "");
        boolean darkMode = preferences.getBoolean(AppUtils.DARK_MODE_KEY, false);

        // Passes the activity itself to getInstance, where the other methods pass the application
        // context.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity, "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();

        UserProfile owner = new UserFfDao(activity, database).getUser(mUserId);
        if (owner == null) {
            return;
        }

        View headerView = navigationView.getHeaderView(0);

        TextView ownerScreenName = headerView.findViewById(R.id.owner_screen_name);
        TextView accountTweets = headerView.findViewById(R.id.account_tweets);
        TextView ownerStatuses = headerView.findViewById(R.id.owner_statuses);
        TextView accountFollowing = headerView.findViewById(R.id.account_following);
        TextView ownerFriends = headerView.findViewById(R.id.owner_friends);
        TextView accountFollowers = headerView.findViewById(R.id.account_followers);
        TextView ownerFollowers = headerView.findViewById(R.id.owner_followers);

        // Same three-way colour choice as refreshDrawer, kept in step with it.
        if (owner.getHdProfilePicture() != null) {
            AppUtils.tintDrawable(activity, R.drawable.ic_arrow_drop_up, R.color.white);
            AppUtils.tintDrawable(activity, R.drawable.ic_arrow_drop_down, R.color.white);

            ownerScreenName.setTextColor(ContextCompat.getColor(activity, R.color.white));
            accountTweets.setTextColor(ContextCompat.getColor(activity, R.color.white));
            ownerStatuses.setTextColor(ContextCompat.getColor(activity, R.color.white));
            accountFollowing.setTextColor(ContextCompat.getColor(activity, R.color.white));
            ownerFriends.setTextColor(ContextCompat.getColor(activity, R.color.white));
            accountFollowers.setTextColor(ContextCompat.getColor(activity, R.color.white));
            ownerFollowers.setTextColor(ContextCompat.getColor(activity, R.color.white));
        } else if (darkMode) {
            AppUtils.tintDrawable(activity, R.drawable.ic_arrow_drop_up, R.color.gray_n);
            AppUtils.tintDrawable(activity, R.drawable.ic_arrow_drop_down, R.color.gray_n);

            ownerScreenName.setTextColor(ContextCompat.getColor(activity, R.color.gray_n));
            accountTweets.setTextColor(ContextCompat.getColor(activity, R.color.gray_n));
            ownerStatuses.setTextColor(ContextCompat.getColor(activity, R.color.gray_n));
            accountFollowing.setTextColor(ContextCompat.getColor(activity, R.color.gray_n));
            ownerFriends.setTextColor(ContextCompat.getColor(activity, R.color.gray_n));
            accountFollowers.setTextColor(ContextCompat.getColor(activity, R.color.gray_n));
            ownerFollowers.setTextColor(ContextCompat.getColor(activity, R.color.gray_n));
        } else {
            AppUtils.tintDrawable(activity, R.drawable.ic_arrow_drop_up, R.color.gray_d);
            AppUtils.tintDrawable(activity, R.drawable.ic_arrow_drop_down, R.color.gray_d);

            ownerScreenName.setTextColor(ContextCompat.getColor(activity, R.color.gray_d));
            accountTweets.setTextColor(ContextCompat.getColor(activity, R.color.gray_d));
            ownerStatuses.setTextColor(ContextCompat.getColor(activity, R.color.gray_d));
            accountFollowing.setTextColor(ContextCompat.getColor(activity, R.color.gray_d));
            ownerFriends.setTextColor(ContextCompat.getColor(activity, R.color.gray_d));
            accountFollowers.setTextColor(ContextCompat.getColor(activity, R.color.gray_d));
            ownerFollowers.setTextColor(ContextCompat.getColor(activity, R.color.gray_d));
        }

        // The arrow image in the change_owner_click row shows the toggle state: drop-up while the
        // account list is open, drop-down once the main menu is back.
        LinearLayout accountWrapper = navigationView.getHeaderView(0).findViewById(R.id.change_owner_click);
        ImageView openAccountsImg = accountWrapper.findViewById(R.id.owner_accounts);

        if (darkMode) {
            AppUtils.tintDrawable(activity, R.drawable.ic_perm_identity, R.color.gray_c);
            AppUtils.tintDrawable(activity, R.drawable.ic_person_add, R.color.gray_c);
        } else {
            AppUtils.tintDrawable(activity, R.drawable.ic_perm_identity, R.color.black);
            AppUtils.tintDrawable(activity, R.drawable.ic_person_add, R.color.black);
        }

        // The cancel icon is tinted dark red in both themes.
        AppUtils.tintDrawable(activity, R.drawable.ic_cancel, R.color.dark_red);

        // MainBaseActivity.accountListShown works here as a toggle. When false the drawer switches to the
        // account list; when true it restores the main menu. The flip at the end of the method
        // alternates the two.
        if (!MainBaseActivity.accountListShown) {
            openAccountsImg.setImageResource(R.drawable.ic_arrow_drop_up);

            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_accounts);

            UserFfDao userFfDao = new UserFfDao(activity, database);
            ArrayList<UserProfile> users = userFfDao.getAllUsers();

            // A null tint list makes NavigationView draw item icons in their own colours, so the
            // loaded profile pictures are not recoloured by the main menu's tint.
            navigationView.setItemIconTintList(null);

            for (UserProfile user : users) {
                // The current account is left out, so the list only offers switching to another
                // account.
                if (!mUserId.equals(user.getUserId())) {
                    MenuItem item = navigationView.getMenu().add("@" + user.getScreenName());
                    // ic_perm_identity is a placeholder until Glide delivers the bitmap; the
                    // callback then replaces the icon of this same item, which the closure
                    // captures.
                    item.setIcon(R.drawable.ic_perm_identity);

                    com.bumptech.glide.RequestBuilder<Bitmap> imgRequest = com.bumptech.glide.Glide.with(activity).asBitmap();
                    imgRequest.load(user.getProfilePicture());
                    imgRequest.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            item.setIcon(new BitmapDrawable(activity.getResources(), resource));
                        }
                    });

                    // On click it clears the flag, switches the session to the chosen user, logs a
                    // "login" analytics event with an empty bundle and shows UserListFragment with
                    // action type 0 in main_app_container. While the activity is finishing it does
                    // nothing and returns false.
                    item.setOnMenuItemClickListener(menuItem -> {
                        if (!activity.isFinishing()) {
                            // Setting false here is needed because the flip at the end of the
                            // method already set the flag to true when the list was opened, and
                            // the next call should open the list again.
                            MainBaseActivity.accountListShown = false;
                            openAccountsImg.setImageResource(R.drawable.ic_arrow_drop_down);

                            String newUserId = user.getUserId();

                            Toast.makeText(activity, activity.getString(R.string.toast_account_change, "@" + user.getScreenName()), Toast.LENGTH_LONG).show();

                            AccountSession.switchUser(activity, newUserId);

                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            Bundle loginBundle = new Bundle();
                            mFirebaseAnalytics.logEvent("login", loginBundle);

                            UserListFragment fragment = new UserListFragment();
                            Bundle args = new Bundle();
                            FragmentManager fm = ((MainBaseActivity) activity).getSupportFragmentManager();
                            args.putInt(AppUtils.ACTION_TYPE_KEY, 0);
                            fragment.setArguments(args);
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.replace(R.id.main_app_container, fragment);
                            fragmentTransaction.commit();
                            return true;
                        }
                        return false;
                    });

                    // The action view gives each account row its own remove button, looked up
                    // right after it is set.
                    item.setActionView(R.layout.feed_update_remove_account);

                    ImageView removeAccount = item.getActionView().findViewById(R.id.account_remove_button);

                    // Dark mode uses the white error icon for the confirmation dialog.
                    int deleteIcon = darkMode ? R.drawable.ic_error_white : R.drawable.ic_error;

                    removeAccount.setOnClickListener(view -> new MaterialAlertDialogBuilder(activity)
                            .setTitle(activity.getString(R.string.ad_delete_account_title))
                            .setMessage(activity.getString(R.string.ad_delete_account_message, "@" + user.getScreenName()))
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                // Deletion runs on AsyncTask's shared thread pool instead of the
                                // UI thread, and the item is hidden at once without waiting for
                                // the task to finish.
                                DeleteAccountTask deleteTask = new DeleteAccountTask(activity, user.getUserId());
                                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                item.setVisible(false);
                            }).setNegativeButton(android.R.string.no, (dialog, which) -> {
                            }).setIcon(deleteIcon).show());
                }
            }

            // The last item opens SocialConnectionActivity so that another account can be added.
            MenuItem item = navigationView.getMenu().add(R.string.add_login_twitter);
            item.setIcon(R.drawable.ic_person_add);

            item.setOnMenuItemClickListener(menuItem -> {
                activity.startActivity(new Intent(activity, SocialConnectionActivity.class));
                return true;
            });
        } else {
            openAccountsImg.setImageResource(R.drawable.ic_arrow_drop_down);
            // refreshDrawer clears the menu and inflates activity_main_drawer again, which removes
            // the account items.
            refreshDrawer(activity);
        }
        MainBaseActivity.accountListShown = !MainBaseActivity.accountListShown;
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" text; both null input and text that does not parse give null.
     */
    public static Date parseDateTime(String date) {
        if (date == null) {
            return null;
        }

        // format string to date ->
        Date newDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            newDate = format.parse(date);
        } catch (ParseException ignored) {
        }
        return newDate;
    }

    /* builds follow actions for the ids that are missing on one side */
    public ArrayList<FollowAction> buildActions(String mUserId, long[] fetchedFollowerIds, long[] fetchedFollowingIds, int actionId) {
        // Compares the stored FfLog snapshot with freshly fetched id arrays: 0 gives stored
        // followers missing from the fetch and 1 stored following missing from it, both with
        // action value 0; 2 gives fetched followers not yet stored and 3 fetched following not yet
        // stored, both with value 1. It returns null when there is no FfLog row and an empty list
        // for any other actionId; the actions are built here but not saved.
        ArrayList<FollowAction> selectedActions = null;
        long[] userIds = null;
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);
        if (ffLog != null) {
            selectedActions = new ArrayList<>();
            long[] followersId = app.common.util.AppUtils.idsFromJson(ffLog.getFollowersId());
            long[] followingId = app.common.util.AppUtils.idsFromJson(ffLog.getFollowingId());

            int actionValue = 0;

            if (actionId == 0) {
                // Example: stored followers {1,2,3} and fetchedFollowerIds {2,3,4} give {1} for type 0;
                // type 2 would give {4}.
                userIds = app.common.util.AppUtils.differenceOfIds(followersId, fetchedFollowerIds);
            }

            if (actionId == 1) {
                userIds = app.common.util.AppUtils.differenceOfIds(followingId, fetchedFollowingIds);
            }

            if (actionId == 2) {
                userIds = app.common.util.AppUtils.differenceOfIds(fetchedFollowerIds, followersId);
                actionValue = 1;
            }

            if (actionId == 3) {
                userIds = app.common.util.AppUtils.differenceOfIds(fetchedFollowingIds, followingId);
                actionValue = 1;
            }

            if (userIds != null) {
                // userIds is a long[], so each element is boxed to Long in this loop.
                for (Long userId : userIds) {
                    FollowAction action = new FollowAction();
                    action.setTargetUserId(String.valueOf(userId));
                    // Each action is stamped with the current time in formatDateTime's pattern,
                    // which is the text parseDateTime and the date-window queries work with.
                    action.setDate(formatDateTime(new Date()));
                    action.setUserId(mUserId);
                    action.setAction(actionValue);

                    selectedActions.add(action);
                }
            }
        }
        return selectedActions;
    }

    public String toDifferenceString(long[] oldIds, long[] newIds) {
        // Gives the JSON of oldIds entries that are absent from newIds; by the example in
        // buildActions, {1,2,3} and {2,3,4} give {1}.
        return app.common.util.AppUtils.idsToJson(app.common.util.AppUtils.differenceOfIds(oldIds, newIds));
    }

    public long[] getUserIds(String mUserId, int actionId, String startDate, String endDate) {
        // Returns the ids for list type actionId, following countItems but with more filtering:
        // when DISPLAY_WHITELIST_KEY is off, whitelisted targets are hidden from types 0 to 3, and
        // types 0 to 3 also drop pending blocks and unblocks. Types 8 and 9 return whitelist
        // targets, 5 and 7 stored followers, 6 adjusted following, and 13 and 14 follow
        // countItems; any other type gives an empty array.
        prefs = context.getApplicationContext().getSharedPreferences(AccountDrawer.prefsName, Context.MODE_PRIVATE);
        boolean showWhitelisted = prefs.getBoolean(AppUtils.DISPLAY_WHITELIST_KEY, false);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();

        long[] hiddenWhitelistIds = null;

        // The whitelist value that hides an id depends on the list: value-0 entries for types 2
        // and 3, value-1 entries for every other type. hiddenWhitelistIds stays null when
        // showWhitelisted is on, and each use below checks !showWhitelisted first, so that null is
        // never read.
        if (!showWhitelisted && actionId != 9 && actionId != 8) {
            ArrayList<Long> whitelistedIds = new ArrayList<>();
            ArrayList<WhitelistEntry> whitelistEntries = new WhitelistDao(context, database).getAllEntries(mUserId);

            if (actionId != 3 && actionId != 2) {
                if (whitelistEntries != null) {
                    for (WhitelistEntry whitelistEntry : whitelistEntries) {
                        if (whitelistEntry.getActionValue() == 1) {
                            whitelistedIds.add(Long.parseLong(whitelistEntry.getTargetUserId()));
                        }
                    }
                }
            } else if (whitelistEntries != null) {
                for (WhitelistEntry whitelistEntry : whitelistEntries) {
                    if (whitelistEntry.getActionValue() == 0) {
                        whitelistedIds.add(Long.parseLong(whitelistEntry.getTargetUserId()));
                    }
                }
            }

            // A null entry list gives an empty hide list rather than null, so the differenceOfIds
            // calls below always get an array.
            if (whitelistEntries != null) {
                hiddenWhitelistIds = new long[whitelistedIds.size()];

                int i = 0;
                for (Long whitelistedId : whitelistedIds) {
                    hiddenWhitelistIds[i] = whitelistedId;
                    ++i;
                }
            } else {
                hiddenWhitelistIds = new long[0];
            }
        }

        PendingUnfollow pendingUnfollow = new PendingUnfollowDao(context, database).getPendingUnfollow(mUserId);

        long[] tmpFollowsId;
        long[] tmpUnfollowingId;
        long[] tmpBlocksId;
        long[] tmpUnblocksId;

        if (pendingUnfollow != null) {
            tmpFollowsId = app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpFollowsId());
            tmpUnfollowingId = app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpUnfollowingId());
            tmpBlocksId = app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpBlocksId());
            tmpUnblocksId = app.common.util.AppUtils.idsFromJson(pendingUnfollow.getTmpUnblocksId());
        } else {
            tmpFollowsId = new long[0];
            tmpUnfollowingId = new long[0];
            tmpBlocksId = new long[0];
            tmpUnblocksId = new long[0];
        }

        if (actionId == 0 || actionId == 2 || actionId == 4) {
            DiffRecord diff = new UserDiffDao(context, database).getUserDiff(mUserId);

            if (diff == null) {
                return new long[0];
            }

            if (actionId == 2) {
                // Type 2 removes, in order, pending follows, hidden whitelist targets, pending
                // blocks and pending unblocks from the fans.
                long[] fansId = app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.idsFromJson(diff.getFansId()), tmpFollowsId);

                if (!showWhitelisted) {
                    fansId = app.common.util.AppUtils.differenceOfIds(fansId, hiddenWhitelistIds);
                }

                long[] notBlocked = app.common.util.AppUtils.differenceOfIds(fansId, tmpBlocksId);
                return app.common.util.AppUtils.differenceOfIds(notBlocked, tmpUnblocksId);
            } else if (actionId == 0) {
                // Type 0 does the same with pending unfollows in place of pending follows,
                // starting from the no-follow-back ids.
                long[] nonFollowersId = app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.idsFromJson(diff.getNoFollowBackId()), tmpUnfollowingId);

                if (!showWhitelisted) {
                    nonFollowersId = app.common.util.AppUtils.differenceOfIds(nonFollowersId, hiddenWhitelistIds);
                }

                long[] notBlocked = app.common.util.AppUtils.differenceOfIds(nonFollowersId, tmpBlocksId);
                return app.common.util.AppUtils.differenceOfIds(notBlocked, tmpUnblocksId);
            } else {
                // Type 4 matches countItems type 4 and skips both the whitelist and the block
                // filters.
                long[] followsBack = app.common.util.AppUtils.intersectOfIds(app.common.util.AppUtils.idsFromJson(diff.getFansId()), tmpFollowsId);
                long[] mutuals = app.common.util.AppUtils.unionOfIds(app.common.util.AppUtils.idsFromJson(diff.getMutualFriendsId()), followsBack);
                return app.common.util.AppUtils.differenceOfIds(mutuals, tmpFollowsId);
            }

        } else if (actionId == 3 || actionId == 1) {
            // Must be called using a date
            ArrayList<FollowAction> actions = new FollowActionDao(context, database).getFollowActions(mUserId, startDate, endDate);

            // A null DAO result gives an empty array; type 3 then keeps value-1 targets and type 1
            // value-0 targets.
            if (actions == null) {
                return new long[0];
            }

            ArrayList<Long> actionUserIds = new ArrayList<>();
            for (FollowAction action : actions) {
                if (action.getAction() == 1 && actionId == 3) {
                    actionUserIds.add(Long.valueOf(action.getTargetUserId()));
                } else if (action.getAction() == 0 && actionId == 1) {
                    actionUserIds.add(Long.valueOf(action.getTargetUserId()));
                }
            }

            // Returns early when no row matches, so the copy and filters below run only on a
            // non-empty list.
            if (actionUserIds.size() == 0) {
                return new long[0];
            }

            // Unboxes into a long[] for the set helpers, keeping the order of the action rows.
            long[] idsDate = new long[actionUserIds.size()];
            int i = 0;
            for (Long userId : actionUserIds) {
                idsDate[i] = userId;
                ++i;
            }

            if (!showWhitelisted) {
                idsDate = app.common.util.AppUtils.differenceOfIds(idsDate, hiddenWhitelistIds);
            }

            long[] notBlocked = app.common.util.AppUtils.differenceOfIds(idsDate, tmpBlocksId);
            return app.common.util.AppUtils.differenceOfIds(notBlocked, tmpUnblocksId);
        } else if (actionId == 5) {
            FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);
            // Type 5 also checks the follower JSON field for null and gives an empty array in that
            // case.
            return ffLog != null && ffLog.getFollowersId() != null ? app.common.util.AppUtils.idsFromJson(ffLog.getFollowersId()) : new long[0];
        } else if (actionId == 8) {
            ArrayList<WhitelistEntry> whitelistEntries = new WhitelistDao(context, database).getOneActionEntries(mUserId);
            if (whitelistEntries == null) {
                return new long[0];
            }
            // Whitelist targets are returned as stored, with no pending-list or showWhitelisted
            // filtering.
            long[] whitelistedIds = new long[whitelistEntries.size()];

            int i = 0;
            for (WhitelistEntry entry : whitelistEntries) {
                whitelistedIds[i] = Long.parseLong(entry.getTargetUserId());
                ++i;
            }
            return whitelistedIds;
        } else if (actionId == 9) {
            ArrayList<WhitelistEntry> whitelistEntries = new WhitelistDao(context, database).getZeroActionEntries(mUserId);
            if (whitelistEntries == null) {
                return new long[0];
            }
            long[] whitelistedIds = new long[whitelistEntries.size()];

            int i = 0;
            for (WhitelistEntry entry : whitelistEntries) {
                whitelistedIds[i] = Long.parseLong(entry.getTargetUserId());
                ++i;
            }
            return whitelistedIds;
        } else if (actionId == 14 || actionId == 13) {
            FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);
            if (ffLog == null) {
                return new long[0];
            }

            // Type 14 ignores showWhitelisted and always removes value-0 whitelist targets from
            // the stored followers.
            if (actionId == 14) {
                ArrayList<WhitelistEntry> whitelistEntries = new WhitelistDao(context, database).getZeroActionEntries(mUserId);
                long[] whitelistedIds;
                if (whitelistEntries != null) {
                    whitelistedIds = new long[whitelistEntries.size()];
                    int i = 0;
                    for (WhitelistEntry entry : whitelistEntries) {
                        whitelistedIds[i] = Long.parseLong(entry.getTargetUserId());
                        ++i;
                    }
                } else {
                    whitelistedIds = new long[0];
                }

                return app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.idsFromJson(ffLog.getFollowersId()), whitelistedIds);
            } else {
                ArrayList<WhitelistEntry> whitelistEntries = new WhitelistDao(context, database).getOneActionEntries(mUserId);
                long[] whitelistedIds;
                if (whitelistEntries != null) {
                    whitelistedIds = new long[whitelistEntries.size()];
                    int i = 0;
                    for (WhitelistEntry entry : whitelistEntries) {
                        whitelistedIds[i] = Long.parseLong(entry.getTargetUserId());
                        ++i;
                    }
                } else {
                    whitelistedIds = new long[0];
                }
                // Type 13 rebuilds the same non-follower and mutual sets as countItems type 13,
                // then removes value-1 whitelist targets.
                DiffRecord diff = new UserDiffDao(context, database).getUserDiff(mUserId);
                long[] missingId;
                long[] mutualsId;
                if (diff == null) {
                    missingId = new long[0];
                    mutualsId = new long[0];
                } else {
                    long[] missing = app.common.util.AppUtils.idsFromJson(diff.getNoFollowBackId());
                    missing = app.common.util.AppUtils.differenceOfIds(missing, tmpUnfollowingId);
                    missing = app.common.util.AppUtils.differenceOfIds(missing, tmpBlocksId);
                    missingId = app.common.util.AppUtils.differenceOfIds(missing, tmpUnblocksId);

                    long[] followsBack = app.common.util.AppUtils.intersectOfIds(app.common.util.AppUtils.idsFromJson(diff.getFansId()), tmpFollowsId);
                    mutualsId = app.common.util.AppUtils.unionOfIds(app.common.util.AppUtils.idsFromJson(diff.getMutualFriendsId()), followsBack);
                }

                return app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.unionOfIds(missingId, mutualsId), whitelistedIds);
            }
        } else if (actionId == 7 || actionId == 6) {
            FfLog ffLog = new FfLogDao(context, database).getFfLog(mUserId);
            if (ffLog == null) {
                return new long[0];
            }
            // Type 7 returns the stored followers unchanged; type 6 applies pending unfollows and
            // follows as countItems type 6 does.
            return actionId == 7 ? app.common.util.AppUtils.idsFromJson(ffLog.getFollowersId()) : app.common.util.AppUtils.unionOfIds(app.common.util.AppUtils.differenceOfIds(app.common.util.AppUtils.idsFromJson(ffLog.getFollowingId()), tmpUnfollowingId), tmpFollowsId);
        }
        return new long[0];
    }

    public String toCommonIdString(long[] oldIds, long[] newIds) {
        // Gives the JSON of ids present in both arrays; {1,2,3} and {2,3,4} give {2,3}.
        return app.common.util.AppUtils.idsToJson(app.common.util.AppUtils.intersectOfIds(oldIds, newIds));
    }

    /**
     * JSON of the bList entries not present in aList; the argument order is reversed relative to
     * toDifferenceString.
     */
    public String toReverseDifferenceString(long[] aList, long[] bList) {
        // Example: aList {1,2} and bList {2,3} give the JSON of {3}.
        return app.common.util.AppUtils.idsToJson(app.common.util.AppUtils.differenceOfIds(bList, aList));
    }

    public long[] pageIds(String mUserId, long[] myUsers, int actionId, int start) {
        // Returns a page of up to 20 ids starting at index start. For types 3 and 1 with
        // ONLY_WITH_ACTION_KEY set, it first narrows the list against stored following: type 3
        // keeps ids this account does not follow, type 1 ids it does. Example: 45 ids with start
        // 40 gives count 5, ids 40 to 44; start 45 gives an empty range; start 60 gives count -15
        // and an empty array.
        int count = 20;
        if (actionId == 3 || actionId == 1) {
            prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            boolean onlyWithAction = prefs.getBoolean(AppUtils.ONLY_WITH_ACTION_KEY, false);

            if (onlyWithAction && actionId == 3) {
                // withoutFollowing and onlyFollowing read the stored FfLog row, so this filter
                // needs one for mUserId.
                myUsers = withoutFollowing(mUserId, myUsers);
            }

            if (onlyWithAction && actionId == 1) {
                myUsers = onlyFollowing(mUserId, myUsers);
            }

            // Checked after the filter, because the filter replaces myUsers.
            if (myUsers == null) {
                return new long[0];
            }

            // Only the last page is shortened; a count of 0 gives copyOfRange an empty range and
            // an empty array.
            if ((start + 20) > myUsers.length) {
                count = myUsers.length - start;
            }

            if (count < 0) {
                return new long[0];
            }

            return Arrays.copyOfRange(myUsers, start, count + start);
        }

        // Every type other than 3 and 1 pages the given ids as they are, with the same bounds
        // rules.
        if (myUsers == null) {
            return new long[0];
        }

        if ((start + 20) > myUsers.length) {
            count = myUsers.length - start;
        }

        if (count < 0) {
            return new long[0];
        }

        return Arrays.copyOfRange(myUsers, start, count + start);
    }

    /* adds, updates or removes the whitelist entry of a user */
    public void saveUserAction(String mUserId, String targetUserId, int userAction) {
        // Modify whitelist state for user
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        // Looks up the entry for this pair of users: userAction -1 deletes an existing entry;
        // otherwise a missing entry is inserted and an existing one has its action value
        // overwritten. A -1 with no existing entry reaches the insert branch and is stored as the
        // value -1.
        WhitelistEntry entry = new WhitelistDao(context, database).getEntry(mUserId, targetUserId);
        if (entry != null && userAction == -1) {
            new WhitelistDao(context, database).deleteEntry(entry.getId());
        } else {
            if (entry == null) {
                new WhitelistDao(context, database).insertEntry(targetUserId, userAction, mUserId);
            } else {
                new WhitelistDao(context, database).updateActionValue(userAction, entry.getId());
            }
        }
    }


    /* returns the whitelist action values by target user id */
    public HashMap<Long, Integer> getWhitelistValueMap(String mUserId) {
        // Entries with the same target id overwrite one another, so the last one wins; a null DAO
        // result gives an empty map.
        HashMap<Long, Integer> map = new HashMap<>();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();
        ArrayList<WhitelistEntry> whitelistEntries = new WhitelistDao(context, database).getAllEntries(mUserId);
        if (whitelistEntries == null) {
            return map;
        }
        for (WhitelistEntry entry : whitelistEntries) {
            map.put(Long.parseLong(entry.getTargetUserId()), entry.getActionValue());
        }
        return map;
    }

    public HashMap<String, LinkedHashMap<String, Integer>> getChartData(String startDate, String endDate) {
        // Builds three day-keyed series for startDate to endDate, both "yyyy-MM-dd": "variation"
        // holds the follower total at the end of each day, "follow" the day's value-1 actions and
        // "unfollow" its value-0 actions. Days are computed back from today and then filtered, so
        // endDate is used only by that filter.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        String mUserId = preferences.getString("current_user_id", "");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String rangeEnd = sdf.format(new Date(cal.getTimeInMillis())) + " 23:59:59";
        String rangeStart = startDate + " 00:00:00";

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4);
        SQLiteDatabase database = databaseHelper.openWritableDatabase();

        // When the user has no actions, today's end stands in, so a startDate before today is
        // moved up to today.
        String firstActionDate = new FollowActionDao(context, database).getFirstActionDate(mUserId);

        if (firstActionDate == null) {
            firstActionDate = rangeEnd;
        }

        Date firstActionTime = parseDateTime(firstActionDate);
        Date startTime = parseDateTime(rangeStart);

        // A range start earlier than the first stored action moves to that action's day at
        // 00:00:00, so the walk below does not step through days that have no data.
        if (startTime.before(firstActionTime)) {
            // Display actions from the first available date
            rangeStart = app.common.util.AppUtils.firstWord(firstActionDate) + " 00:00:00";
        }

        // Type 1 gives the value-0 actions, counted per day into datesRemoved.
        ArrayList<FollowAction> removedArray = getActionsByType(1, rangeStart, rangeEnd);

        LinkedHashMap<String, Integer> datesRemoved = new LinkedHashMap<>();

        if (removedArray != null) {
            for (FollowAction action : removedArray) {
                // The day key is the first word of the stored date and has to equal formatDay's
                // output for the walk below to find it.
                String key = app.common.util.AppUtils.firstWord(action.getDate());

                if (datesRemoved.get(key) != null) {
                    datesRemoved.put(key, datesRemoved.get(key) + 1);
                } else {
                    datesRemoved.put(key, 1);
                }
            }
        }

        ArrayList<FollowAction> addedArray = getActionsByType(3, rangeStart, rangeEnd);
        LinkedHashMap<String, Integer> datesFollowed = new LinkedHashMap<>();

        if (addedArray != null) {
            for (FollowAction action : addedArray) {
                String key = app.common.util.AppUtils.firstWord(action.getDate());

                if (datesFollowed.get(key) != null) {
                    datesFollowed.put(key, datesFollowed.get(key) + 1);
                } else {
                    datesFollowed.put(key, 1);
                }
            }
        }

        LinkedHashMap<String, Integer> dailyFollowers = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> dailyFollowed = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> dailyRemoved = new LinkedHashMap<>();

        Date myStartDate = parseDateTime(rangeStart);
        Date myEndDate = parseDateTime(rangeEnd);

        Calendar dayCal = Calendar.getInstance();
        // dayCal starts at today 23:59:59 and calStart at the start day's 00:00:00. So every day
        // from today back to the start day is visited exactly once, because the start day's
        // 23:59:59 is still after its own midnight.
        dayCal.setTime(myEndDate);

        Calendar calStart = Calendar.getInstance();
        calStart.setTime(myStartDate);

        // Starts from the current follower count (type 7), which becomes today's value.
        int myFollowersCount = AccountDrawer.countItems(context, mUserId, 7, null, null);

        // Walk back from today, rebuilding the follower count of each previous day
        while (dayCal.after(calStart) || dayCal.equals(calStart)) {
            Date current = dayCal.getTime();
            // The day is read before stepping back, so the first pass records today and the last
            // one the start day.
            dayCal.add(Calendar.DATE, -1);

            String currentDay = formatDay(current);

            int removedCount = datesRemoved.get(currentDay) != null ? datesRemoved.get(currentDay) : 0;
            int followedCount = datesFollowed.get(currentDay) != null ? datesFollowed.get(currentDay) : 0;

            // Each day records the total before that day's changes are undone.
            dailyFollowers.put(currentDay, myFollowersCount);
            dailyFollowed.put(currentDay, followedCount);
            dailyRemoved.put(currentDay, removedCount);
            // Stepping back a day undoes its changes: followers lost that day are added back and
            // new ones subtracted. Example: 100 today with 2 lost and 5 gained records 100 for
            // today and 97 for the day before.
            myFollowersCount += removedCount - followedCount;
        }

        HashMap<String, LinkedHashMap<String, Integer>> chartData = new HashMap<>();
        LinkedHashMap<String, Integer> selectedFollowers = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> selectedRemoved = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> selectedFollowed = new LinkedHashMap<>();

        // dailyFollowers was filled from today backwards, and LinkedHashMap keeps insertion order,
        // so the selected series are newest first too.
        for (Map.Entry<String, Integer> item : dailyFollowers.entrySet()) {
            String itemDate = item.getKey();
            Integer itemValue = item.getValue();

            // startDate and endDate have to be "yyyy-MM-dd" text, because parseDate gives null
            // otherwise and the comparisons below call methods on these dates.
            Date myStart = parseDate(startDate);
            Date myStop = parseDate(endDate);
            Date myDate = parseDate(itemDate);

            // Both ends are inclusive: a day equal to startDate or endDate is kept.
            if ((myDate.after(myStart) || myDate.equals(myStart)) && (myDate.before(myStop) || myDate.equals(myStop))) {
                selectedFollowers.put(itemDate, itemValue);
                selectedRemoved.put(itemDate, dailyRemoved.get(itemDate));
                selectedFollowed.put(itemDate, dailyFollowed.get(itemDate));
            }
        }

        // All three series share the same day keys in the same order, so they can be read side by
        // side.
        chartData.put("variation", selectedFollowers);
        chartData.put("follow", selectedFollowed);
        chartData.put("unfollow", selectedRemoved);

        return chartData;
    }
}
