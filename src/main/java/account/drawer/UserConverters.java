/*
 * Converts Instagram4Android user payloads into TempUsers rows and TempUsers into UserProfile list
 * models, and loads or saves TempUsers through TempUsersDao. Both payload converters stamp each
 * row with the current time formatted by AccountDrawer.formatDateTime and set the follower, friend
 * and status counts to -1. toFollowUsers copies that timestamp into the profile tag, adds each
 * user's whitelist value and applies the first matching pending action. The database helpers each
 * open the "ff_instagram_sqli" database, version 4, through DatabaseHelper.getInstance.
 */
package account.drawer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsersResultUser;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserSummary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.TempUsers;
import today.unfollow.sqli.twitter.TempUsersDao;
import today.unfollow.unfollowtools.model.UserProfile;

public class UserConverters {
    /**
     * Returns whatever TempUsersDao.saveUsers returns for the list.
     */
    public static ArrayList<TempUsers> saveTempUsers(Context context, ArrayList<TempUsers> usersList) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4).openWritableDatabase();
        TempUsersDao tempUsersDao = new TempUsersDao(context, db);
        return tempUsersDao.saveUsers(usersList);
    }

    public static ArrayList<TempUsers> toTempUsers(List<InstagramUserSummary> wrapUserList) {
        ArrayList<TempUsers>  tempUsersList = new ArrayList<>();
        // A null or empty list gives a new empty list, never null.
        if (wrapUserList == null || wrapUserList.size() == 0) {
            return tempUsersList;
        }
        for (InstagramUserSummary userWrap : wrapUserList) {
            TempUsers tempUsers = new TempUsers();
            // The numeric pk becomes the string id, so pk 12345 is stored as "12345".
            tempUsers.setUserId(String.valueOf(userWrap.getPk()));
            tempUsers.setDate(AccountDrawer.formatDateTime(new Date()));
            tempUsers.setVerified(userWrap.is_verified());
            tempUsers.setLocked(userWrap.is_private());
            tempUsers.setDescription("");
            // These counts are not read from the summary payload. They are always set to -1 here.
            tempUsers.setFollowersCount(-1);
            tempUsers.setFriendsCount(-1);
            tempUsers.setStatusesCount(-1);
            tempUsers.setProfilePicture(userWrap.getProfile_pic_url());
            tempUsers.setScreenName(userWrap.getUsername());
            tempUsers.setRealName(userWrap.getFull_name());
            tempUsersList.add(tempUsers);

        }
        return tempUsersList;
    }
    /**
     * whitelistValues must be non-null whenever the list is non-empty. Every user id must parse
     * as a long, or Long.parseLong throws NumberFormatException.
     */
    public static ArrayList<UserProfile> toFollowUsers(List<TempUsers> tempUsersList, ArrayList<PendingAction> pendingActionList, HashMap<Long, Integer> whitelistValues) {
        // A null or empty input returns before whitelistValues is touched, so a null map is
        // allowed only in that case.
        if (tempUsersList == null || tempUsersList.size() == 0) {
            return new ArrayList<>();
        }
        ArrayList<UserProfile> followUserList = new ArrayList<>();

        for (TempUsers tempUsers : tempUsersList) {
            UserProfile user = new UserProfile();
            user.setUserId(String.valueOf(tempUsers.getUserIdValue()));
            user.setRealName(tempUsers.getRealName());
            // Starts from the stored friendshipFollowing, which a pending action in state 0 can
            // override below.
            user.setFollowing(tempUsers.getFriendshipFollowing());
            user.setLocked(tempUsers.getLocked());
            // A missing key and a key mapped to null both give whitelist value -1.
            if (whitelistValues.containsKey(Long.parseLong(tempUsers.getUserIdValue()))) {
                // For example, with whitelistValues {42=3}, user "42" gets 3 and user "7" gets -1.
                if (whitelistValues.get(Long.parseLong(tempUsers.getUserIdValue())) != null)
                    user.setWhitelistValue(whitelistValues.get(Long.parseLong(tempUsers.getUserIdValue())));
                else
                    user.setWhitelistValue(-1);
            } else {
                user.setWhitelistValue(-1);
            }
            user.setSelected(false);
            user.setDescription("");
            // The tag carries the date stamped when the TempUsers row was built.
            user.setTag(tempUsers.getDate());
            user.setFollowersCount(-1);
            user.setFriendsCount(-1);
            user.setProfilePicture(tempUsers.getProfilePicture());
            user.setFollowRequestSent(false);
            user.setUsername(tempUsers.getScreenName());
            user.setVerified(tempUsers.getVerified());
            user.setProcessed(false);
            user.setActionPending(false);

            // apply the first pending action that matches this user
            if (pendingActionList != null && pendingActionList.size() > 0) {

                for (PendingAction pendingAction : pendingActionList) {
                    // Ids are compared as strings, so "42" and "042" do not match.
                    if (pendingAction.getTargetUser().getUserIdValue().compareTo(user.getUserId()) != 0) {
                        continue;
                    }
                    // State -1 marks the user processed and not queued, and state 0 marks them
                    // followed with an action pending. Any other state changes nothing, but the
                    // break below still ends the search.
                    switch (pendingAction.getState()) {
                        case -1:
                            user.setQueued(false);
                            user.setProcessed(true);
                            break;

                        case 0:
                            user.setFollowing(true);
                            user.setActionPending(true);
                            break;
                    }
                    break;
                }
            }
            followUserList.add(user);
        }
        return followUserList;
    }

    /**
     * getFriendship_status() must be non-null for every result. friendshipFollowing is set only when a
     * "following" entry exists; otherwise it keeps the TempUsers default.
     */
    public static ArrayList<TempUsers> searchResultsToTempUsers(List<InstagramSearchUsersResultUser> usersList) {
        ArrayList<TempUsers>  users = new ArrayList<>();
        if (usersList == null || usersList.size() == 0) {
            return users;
        }
        for (InstagramSearchUsersResultUser userWrap : usersList) {
            TempUsers user = new TempUsers();
            user.setUserId(String.valueOf(userWrap.getPk()));
            user.setDate(AccountDrawer.formatDateTime(new Date()));
            user.setDescription("");
            // The friendship_status map is read entry by entry, and only the "following" key
            // matters.
            Iterator<Map.Entry<String, Object>> statusEntries = userWrap.getFriendship_status().entrySet().iterator();
            while (statusEntries.hasNext()) {
                Map.Entry entry = statusEntries.next();
                if(entry.getKey().toString().compareTo("following") == 0) {
                    // The value is compared through toString, so both Boolean true and the string
                    // "true" count as following; any other value sets false.
                    if (entry.getValue().toString().equals("true"))
                        user.setFriendshipFollowing(true);
                    else
                        user.setFriendshipFollowing(false);
                }
                // Each entry is removed from the payload's own map after it is read, so the map is
                // empty afterwards. Converting the same result again finds no "following" entry.
                statusEntries.remove();
            }
            // The flags and images come from the payload; the counts are again set to -1.
            user.setLocked(userWrap.is_private());
            user.setVerified(userWrap.is_verified());
            user.setFollowersCount(-1);
            user.setFriendsCount(-1);
            user.setStatusesCount(-1);
            user.setProfilePicture(userWrap.getProfile_pic_url());
            user.setScreenName(userWrap.getUsername());
            user.setRealName(userWrap.getFull_name());
            users.add(user);

        }
        return users;
    }

    public static ArrayList<TempUsers> loadUsersByIds(Context context, long[] ids) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4).openWritableDatabase();
        TempUsersDao tempUsersDao = new TempUsersDao(context, db);
        ArrayList<TempUsers> users = tempUsersDao.getUsersByIds(ids);
        // A null result from the DAO becomes an empty list, so callers can iterate without a null
        // check.
        return (users == null) ? new ArrayList<>() : users;

    }
    /**
     * Same as loadUsersByIds, but through getVerifiedUsersByIds, with the same null-to-empty
     * handling.
     */
    public static ArrayList<TempUsers> loadVerifiedUsersByIds(Context context, long[] ids) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext(), "ff_instagram_sqli", null, 4).openWritableDatabase();
        TempUsersDao tempUsersDao = new TempUsersDao(context, db);
        ArrayList<TempUsers> users = tempUsersDao.getVerifiedUsersByIds(ids);
        return (users == null) ? new ArrayList<>() : users;

    }
}
