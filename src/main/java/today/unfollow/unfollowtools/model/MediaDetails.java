/*
 * Holds one media item and moves it between Android components through Parcel. The item has a URL,
 * thumbnail, caption, owner username, capture time, position, an image flag and a selection flag.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order,
 * because Parcel values carry no names.
 */
package today.unfollow.unfollowtools.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaDetails implements Parcelable {
    private String caption;
    private int index;
    private String takenAt;
    private String url;
    private boolean image;
    /**
     * New items start selected. Only setSelected or unparceling changes that.
     */
    private boolean selected = true;
    private String username;
    private String thumbnail;

    public MediaDetails() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: an int, a string, a byte, four
     * strings, then a byte. Reordering either side shifts every later value into the wrong field.
     */
    private MediaDetails(Parcel in) {
        index = in.readInt();
        url = in.readString();
        image = in.readByte() != 0;
        caption = in.readString();
        thumbnail = in.readString();
        username = in.readString();
        takenAt = in.readString();
        // A parceled copy takes the sender's selected flag, replacing the true default.
        selected = in.readByte() != 0;
    }

    /**
     * Parcelable requires this public static CREATOR. Android uses it to rebuild single items and
     * arrays from a Parcel.
     */
    public static final Creator<MediaDetails> CREATOR = new Creator<MediaDetails>() {
        @Override
        public MediaDetails createFromParcel(Parcel in) {
            return new MediaDetails(in);
        }

        @Override
        public MediaDetails[] newArray(int size) {
            return new MediaDetails[size];
        }
    };

    public String getCaption() {
        return caption;
    }

    public int getIndex() {
        return index;
    }

    public String getTakenAt() {
        return takenAt;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isImage() {
        return image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTakenAt(String takenAt) {
        this.takenAt = takenAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(url);
        // Booleans travel as one byte, 1 for true and 0 for false. The reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (image ? 1 : 0));
        dest.writeString(caption);
        dest.writeString(thumbnail);
        dest.writeString(username);
        dest.writeString(takenAt);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
