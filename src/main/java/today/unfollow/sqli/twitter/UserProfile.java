/*
 * Carries an account's profile data for display and for reaching the linked Instagram4Android
 * client. Callers fill it through setters and read back ids, pictures and the following, follower
 * and post counts through getters.
 */
package today.unfollow.sqli.twitter;

import dev.niekirk.com.instagram4android.Instagram4Android;

/**
 * Only id, screen name, picture, HD picture, client and the three counts are stored. Setters with empty
 * bodies keep nothing, so those values cannot be read back.
 */
public class UserProfile {

    private String userId;
    private String screenName;
    private String profilePicture;
    /**
     * The three counts read as 0 until their setters are called.
     */
    private int followingCount;
    private int postCount;
    private int followersCount;
    /**
     * Kept apart from profilePicture; its getter returns null until setHdProfilePicture is called.
     */
    private String hdProfilePicture;
    /**
     * Held as given; getInstagramClient runs setup() on it each time it is read.
     */
    private Instagram4Android instagramClient;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHdProfilePicture() {
        return this.hdProfilePicture;
    }

    public int getFollowersCount() {
        return this.followersCount;
    }

    public int getFollowingCount() {
        return this.followingCount;
    }

    public void setHdProfilePicture(String hdProfilePicture) {
        this.hdProfilePicture = hdProfilePicture;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getPostCount() {
        return this.postCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    /**
     * Calls setup() on the client on every access before returning it. Returns null when no
     * client was set, without calling setup().
     */
    public Instagram4Android getInstagramClient() {
        if(instagramClient != null) {
            instagramClient.setup();
        }
        return this.instagramClient;
    }

    public void setInstagramClient(Instagram4Android instagramClient) {
        this.instagramClient = instagramClient;
    }

    public void setMutualFriendsCount(int mutualFriendsCount) {

    }

    public void setNoFollowBackCount(int noFollowBackCount) {
    }

    public void setLocked(boolean locked) {

    }

    /**
     * The OAuth token and secret passed here and to setOauthToken are not kept, so a UserProfile
     * cannot carry credentials onward.
     */
    public void setOauthSecret(String oauthSecret) {

    }

    public void setOauthToken(String oauthToken) {

    }

    public void setBlocksCount(int blocksCount) {
    }

    public void setDate(String date) {

    }

    public void setDescription(String description) {

    }

    public void setFansCount(int fansCount) {

    }

    public void setFollowersDay(int followersDay) {

    }

    /**
     * screenName is one of the few values stored, so getScreenName returns whatever was set last,
     * or null.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getProfilePicture() {
        return this.profilePicture;
    }

    public String getScreenName() {
        return this.screenName;
    }

    public void setUnfollowersDay(int unfollowersDay) {

    }
}
