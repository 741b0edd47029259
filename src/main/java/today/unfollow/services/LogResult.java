/*
 * Parcelable record describing one work run (status, message, attempt and batch counts, follower
 * and following counts taken before the run), filled in by the services and serialized to JSON for
 * the work log.
 */
package today.unfollow.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable log result class
 * Can be serialized
 */
public class LogResult implements Parcelable {
  /**
   * Defaults remain when a caller never sets them; callers judge success by whether the status
   * contains "success", which "default" does not.
   */
  private String status = "default";
  private String message = "Something wrong happened";
  private int attemptCount = 0;
  private int batchSize = 0;
  private int followersBefore = 0;
  private int followingBefore = 0;

  public LogResult(){
    super();
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one order without the
   * other mixes values up.
   */
  protected LogResult(Parcel parcel) {
    this.status = parcel.readString();
    this.message = parcel.readString();
    this.attemptCount = parcel.readInt();
    this.batchSize = parcel.readInt();
    this.followersBefore = parcel.readInt();
    this.followingBefore = parcel.readInt();
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<LogResult> CREATOR = new Creator<LogResult>() {
    @Override public LogResult createFromParcel(Parcel parcel) {
      return new LogResult(parcel);
    }

    @Override public LogResult[] newArray(int size) {
      return new LogResult[size];
    }
  };

  public String getStatus() {
    return status;
  }

  public void setAttemptCount(int attemptCount) {
    this.attemptCount = attemptCount;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setFollowersBefore(int followersBefore) {
    this.followersBefore = followersBefore;
  }

  public void setFollowingBefore(int followingBefore) {
    this.followingBefore = followingBefore;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  /**
   * Order must stay in step with the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(this.status);
    parcel.writeString(this.message);
    parcel.writeInt(this.attemptCount);
    parcel.writeInt(this.batchSize);
    parcel.writeInt(this.followersBefore);
    parcel.writeInt(this.followingBefore);
  }
}
