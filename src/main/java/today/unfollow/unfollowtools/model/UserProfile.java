/*
 * Holds one account's profile data together with a set of per-item status flags that callers read
 * and set. Every field is a plain property with no checks and no linked updates. Setting one flag,
 * such as following, friendshipFollowing, follower or queued, never changes another, so callers
 * must keep related flags consistent themselves. The only derived value is isReactivated, which
 * depends on whether a last follow date was set. Unlike MediaDetails, this class is not
 * Parcelable, and it can hold a Drawable.
 */
package today.unfollow.unfollowtools.model;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class UserProfile {

    private Drawable avatar;
    private String profilePicture;
    private String username;
    private String userId;
    private String realName;
    /**
     * whitelistValue, followAction and listType are plain ints with no range check. Any value
     * given to a setter comes back unchanged from its getter.
     */
    private int whitelistValue;
    private int followAction;
    private boolean following;
    private boolean verified;
    private boolean locked;
    /**
     * Starts false, unlike the selection flag of MediaDetails, which starts true.
     */
    private boolean selected;
    private boolean follower;
    private int listType;
    /**
     * processed, actionPending and queued are set to false explicitly. The other booleans also
     * start false by Java default, so all flags begin cleared.
     */
    private boolean processed = false;
    private boolean actionPending = false;
    private boolean checked;
    private boolean queued = false;
    private boolean actionFailed;
    private boolean errorShown;
    /**
     * Kept apart from following. Each has its own setter, and neither updates the other.
     */
    private boolean friendshipFollowing;
    /**
     * Null means no follow date was recorded. isReactivated checks only this.
     */
    private Date lastFollowDate;

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setFollower(boolean follower) {
        this.follower = follower;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setWhitelistValue(int whitelistValue) {
        this.whitelistValue = whitelistValue;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }



    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setFollowAction(int followAction) {
        this.followAction = followAction;
    }

    public void setErrorShown(boolean errorShown) {
        this.errorShown = errorShown;
    }

    public void setFriendshipFollowing(boolean friendshipFollowing) {
        this.friendshipFollowing = friendshipFollowing;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setSiteUrl(String siteUrl) {
    }

    public int getListType() {
        return listType;
    }

    public boolean isFollowing() {
        return following;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFollower() {
        return follower;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getWhitelistValue() {
        return whitelistValue;
    }

    public Drawable getAvatar() {
        return avatar;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getRealName() {
        return realName;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSelected() {
        return selected;
    }





    public void setFollowersCount(int followersCount) {
    }

    public int getFollowAction() {
        return followAction;
    }

    public void setFriendsCount(int friendsCount) {
    }

    public void setFollowRequestSent(boolean followRequestSent) {
    }

    public void setLastFollowDate(Date lastFollowDate) {
        this.lastFollowDate = lastFollowDate;
    }

    /**
     * Returns true once setLastFollowDate is given any non-null date, and false again after it is
     * set to null. The date value itself is never compared.
     */
    public boolean isReactivated() {
        return lastFollowDate != null;
    }

    public boolean isProcessed() {
        return processed;
    }

    public boolean isActionPending() {
        return actionPending;
    }

    public void setTag(String tag) {

    }

    public void setDescription(String description) {

    }

    public void setStatusesCount(int statusesCount) {
    }

    public boolean isQueued() {
        return queued;
    }

    public boolean isActionFailed() {
        return actionFailed;
    }

    public boolean isFriendshipFollowing() {
        return friendshipFollowing;
    }

    public boolean isErrorShown() {
        return errorShown;
    }

    /**
     * checked and selected are separate flags. Setting one does not touch the other.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setActionPending(boolean actionPending) {
        this.actionPending = actionPending;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setActionFailed(boolean actionFailed) {
        this.actionFailed = actionFailed;
    }}
