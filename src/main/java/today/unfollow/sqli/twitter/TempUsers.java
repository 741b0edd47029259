/*
 * Carries one cached profile row between the database, the DAOs and Android parcels. TempUsersDao
 * and PendingActionDao fill it field by field from cursor columns, and TempUsersDao writes its
 * fields back as column values. writeToParcel and the parcel constructor copy every field in one
 * fixed order. Booleans are stored as 1/0 integers in the table and as single bytes in the parcel.
 */
package today.unfollow.sqli.twitter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the USER_TEMP table. It carries two identifiers: the long tempId holds the table's
 * local _ID, set through setTempId, and userIdValue holds the USER_ID column text, set through
 * setUserId.
 */
public class TempUsers implements Parcelable {

    /**
     * Stays 0 unless setTempId or the parcel sets it; PendingActionDao never sets it, so targets
     * read there carry 0.
     */
    private long tempId;
    private String userIdValue;
    private String screenName;
    private String realName;
    private int statusesCount;
    private int followersCount;
    private int friendsCount;
    private String description;
    private String profilePicture;
    /**
     * Holds the DATE column text; TempUsersDao restamps DATE on every insert and update rather
     * than writing this value.
     */
    private String date;
    private String place;
    private String lang;
    private int translator;
    private boolean verified;
    private int followRequestSent;
    private String siteUrl;
    private boolean locked;
    private boolean extraFlagOne;
    /**
     * Kept only in memory and in the parcel; TempUsersDao neither reads nor writes it.
     */
    private boolean friendshipFollowing;


    /**
     * Leaves numbers at 0, booleans false and strings null until the setters run.
     */
    public TempUsers() {/*Empty constructor*/}

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }

    public void setLang(String str) {
        this.lang = str;
    }

    public void setPlace(String str) {
        this.place = str;
    }

    public void setProfilePicture(String str) {
        this.profilePicture = str;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setScreenName(String str) {
        this.screenName = str;
    }

    public void setSiteUrl(String str) {
        this.siteUrl = str;
    }

    public void setStatusesCount(int i) {
        this.statusesCount = i;
    }

    public void setTranslator(int i) {
        this.translator = i;
    }

    /**
     * This writes userIdValue, not the long tempId field. The long field is only set through
     * setTempId or from a parcel.
     */
    public void setUserId(String str) {
        this.userIdValue = str;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getDescription() {
        return this.description;
    }

    public int getFollowRequestSent() {
        return this.followRequestSent;
    }

    public int getFollowersCount() {
        return this.followersCount;
    }

    public int getFriendsCount() {
        return this.friendsCount;
    }

    /**
     * PendingActionDao.getActionsForUsers binds this value against TARGET_USER_ID.
     */
    public long getTempId() {
        return tempId;
    }

    public String getLang() {
        return this.lang;
    }

    public String getPlace() {
        return this.place;
    }

    public String getProfilePicture() {
        return this.profilePicture;
    }

    public String getRealName() {
        return this.realName;
    }

    public String getScreenName() {
        return this.screenName;
    }

    public String getSiteUrl() {
        return this.siteUrl;
    }

    public int getStatusesCount() {
        return this.statusesCount;
    }

    public int getTranslator() {
        return this.translator;
    }

    /**
     * The USER_ID text that TempUsersDao uses to find, update and match rows.
     */
    public String getUserIdValue() {
        return this.userIdValue;
    }

    public boolean getVerified() {
        return this.verified;
    }

    public boolean getFriendshipFollowing() {
        return this.friendshipFollowing;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFollowRequestSent(int followRequestSent) {
        this.followRequestSent = followRequestSent;
    }

    public void setFriendshipFollowing(boolean friendshipFollowing) {
        this.friendshipFollowing = friendshipFollowing;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.tempId);
        dest.writeString(this.userIdValue);
        dest.writeString(this.screenName);
        dest.writeString(this.realName);
        dest.writeInt(this.statusesCount);
        dest.writeInt(this.followersCount);
        dest.writeInt(this.friendsCount);
        dest.writeString(this.description);
        dest.writeString(this.profilePicture);
        dest.writeString(this.date);
        dest.writeString(this.place);
        dest.writeString(this.lang);
        dest.writeInt(this.translator);
        // Each boolean takes one byte, 1 or 0, and the parcel constructor treats any nonzero byte
        // as true.
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        dest.writeInt(this.followRequestSent);
        dest.writeString(this.siteUrl);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.extraFlagOne ? (byte) 1 : (byte) 0);
        dest.writeByte(this.friendshipFollowing ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read the same 19 values in exactly the order writeToParcel wrote them; a mismatch
     * shifts every later field.
     */
    protected TempUsers(Parcel in) {
        this.tempId = in.readLong();
        this.userIdValue = in.readString();
        this.screenName = in.readString();
        this.realName = in.readString();
        this.statusesCount = in.readInt();
        this.followersCount = in.readInt();
        this.friendsCount = in.readInt();
        this.description = in.readString();
        this.profilePicture = in.readString();
        this.date = in.readString();
        this.place = in.readString();
        this.lang = in.readString();
        this.translator = in.readInt();
        this.verified = in.readByte() != 0;
        this.followRequestSent = in.readInt();
        this.siteUrl = in.readString();
        this.locked = in.readByte() != 0;
        this.extraFlagOne = in.readByte() != 0;
        this.friendshipFollowing = in.readByte() != 0;
    }

    public static final Creator<TempUsers> CREATOR = new Creator<TempUsers>() {
        @Override
        public TempUsers createFromParcel(Parcel source) {
            return new TempUsers(source);
        }

        @Override
        public TempUsers[] newArray(int size) {
            return new TempUsers[size];
        }
    };
}
