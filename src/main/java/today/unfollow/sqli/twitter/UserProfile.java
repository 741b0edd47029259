package today.unfollow.sqli.twitter;

import dev.niekirk.com.instagram4android.Instagram4Android;

/**
 * Only id, screen name, picture, description and the three counts are stored. Setters with empty
 * bodies keep nothing, so those values cannot be read back.
 */
public class UserProfile {

    private String userId;
    private String screenName;
    private String profilePicture;
    private int statusesCount;
    private int followersCount;
    private int friendsCount;
    private String description;
    private Instagram4Android user;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDescription() {
        return this.description;
    }

    public int getFriendsCount() {
        return this.friendsCount;
    }

    public int getStatusesCount() {
        return this.statusesCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public int getFollowersCount() {
        return this.followersCount;
    }

    public void setStatusesCount(int statusesCount) {
        this.statusesCount = statusesCount;
    }

    /**
     * Calls setup() on the client on every access before returning it. Returns null when no
     * client was set, without calling setup().
     */
    public Instagram4Android getUser() {
        if(user != null) {
            user.setup();
        }
        return this.user;
    }

    public void setUser(Instagram4Android user) {
        this.user = user;
    }

    public void setFollowRequestSent(int followRequestSent) {

    }

    public void setSpam(int spam) {
    }

    public void setFollowing(boolean following) {

    }

    public void setMessage(String message) {

    }

    public void setFeedbackTitle(String title) {

    }

    public void setLocked(int locked) {
    }

    public void setLang(String lang) {

    }

    public void setPlace(String place) {

    }

    public void setVerified(int verified) {

    }

    public void setTranslator(int translator) {

    }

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

    public void setState(int state) {

    }
}
