/*
 * Holds one queued action for an account, together with the USER_TEMP profile it targets, and
 * moves it through an Android Parcel. PendingActionDao builds instances from joined cursor rows
 * through the setters. The parcel constructor rebuilds them field by field, in the order
 * writeToParcel writes them.
 */
package today.unfollow.sqli.twitter;

import android.os.Parcel;
import android.os.Parcelable;

public class PendingAction implements Parcelable {

    private int pendingId;
    private String userId;
    private int action;
    /**
     * Set by the DAO from TARGET_USER_ID and carried through the parcel, but no getter returns it.
     */
    private String targetTempId;
    private TempUsers targetUser;
    private String date;
    private int state;
    private String message;

    public int getAction() {
        return this.action;
    }

    public String getDate() {
        return this.date;
    }

    public String getMessage() {
        return this.message;
    }

    public int getPendingId() {
        return this.pendingId;
    }

    public int getState() {
        return this.state;
    }

    public TempUsers getTargetUser() {
        return this.targetUser;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAction(int i) {
        this.action = i;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public void setPendingId(int i) {
        this.pendingId = i;
    }

    public void setState(int i) {
        this.state = i;
    }

    public void setTargetTempId(String targetTempId) {
        this.targetTempId = targetTempId;
    }

    public void setTargetUser(TempUsers targetUser) {
        this.targetUser = targetUser;
    }

    public void setUserId(String str) {
        this.userId = str;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout: the parcel constructor reads the same eight values
        // in the same sequence. A field added here must be added at the same position there, or
        // every later read shifts.
        dest.writeInt(this.pendingId);
        dest.writeString(this.userId);
        dest.writeInt(this.action);
        dest.writeString(this.targetTempId);
        // The nested profile is written with its class name and read back with the TempUsers class
        // loader, so a null targetUser comes back as null.
        dest.writeParcelable(this.targetUser, flags);
        dest.writeString(this.date);
        dest.writeInt(this.state);
        dest.writeString(this.message);
    }

    public PendingAction() {
    }

    protected PendingAction(Parcel in) {
        this.pendingId = in.readInt();
        this.userId = in.readString();
        this.action = in.readInt();
        this.targetTempId = in.readString();
        this.targetUser = in.readParcelable(TempUsers.class.getClassLoader());
        this.date = in.readString();
        this.state = in.readInt();
        this.message = in.readString();
    }

    public static final Creator<PendingAction> CREATOR = new Creator<PendingAction>() {
        @Override
        public PendingAction createFromParcel(Parcel source) {
            return new PendingAction(source);
        }

        @Override
        public PendingAction[] newArray(int size) {
            return new PendingAction[size];
        }
    };
}
