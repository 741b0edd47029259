package today.unfollow.unfollowtools.model;

import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * Mutable profile record with no validation: counts take any int, including negatives, and strings
 * stay null until set.
 */
public class UserProfile {

    private Drawable avatar;
    private String displayName;
    private String username;
    private String description;
    private String location;
    private int followingCount;
    private int followerCount;
    /**
     * following and follower are set independently, so both may be true at once.
     */
    private boolean following;
    private boolean protectedAccount;
    private boolean verified;
    private boolean selected;
    private boolean follower;
    private int tweetCount;
    private boolean processed = false;
    private boolean liked = false;
    private boolean checked;
    private boolean skipped = false;
    private boolean blocked;
    private boolean hidden;
    private boolean muted;
    private Date lastUpdated;

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setFollower(boolean follower) {
        this.follower = follower;
    }

    public void setProtectedAccount(boolean protectedAccount) {
        this.protectedAccount = protectedAccount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }



    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * checked is independent of selected; setting one never changes the other.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setSource(String siteUrl) {
    }

    public int getTweetCount() {
        return tweetCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isFollower() {
        return follower;
    }

    public boolean isProtectedAccount() {
        return protectedAccount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public Drawable getAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLocation() {
        return location;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSelected() {
        return selected;
    }





    public void setLimit(int followersCount) {
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setOffset(int friendsCount) {
    }

    public void setEnabled(boolean followRequestSent) {
    }

    public void setLastUpdated(Date d) {
        this.lastUpdated = d;
    }

    public boolean isReactivated() {
        return lastUpdated != null;
    }

    public boolean isProcessed() {
        return processed;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setTag(String tag) {

    }

    public void setNote(String description) {

    }

    public void setPosition(int statusesCount) {
    }

    public boolean isSkipped() {
        return skipped;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public void setTweetCount(int tweetCount) {
        this.tweetCount = tweetCount;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }}
