package today.unfollow.unfollowtools.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media item passed between Android components as a Parcel. Any field added must be written in
 * writeToParcel and read in the Parcel constructor.
 */
public class MediaDetails implements Parcelable {
    private String caption;
    private int duration;
    private String source;
    private String url;
    private boolean video;
    private boolean visible = true;
    private String mimeType;
    private String thumbnail;

    public MediaDetails() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
     * value.
     */
    private MediaDetails(Parcel in) {
        duration = in.readInt();
        url = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false.
        video = in.readByte() != 0;
        caption = in.readString();
        thumbnail = in.readString();
        mimeType = in.readString();
        source = in.readString();
        // A parceled copy takes the sender's visible flag, replacing the true default.
        visible = in.readByte() != 0;
    }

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

    public int getDuration() {
        return duration;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(url);
        dest.writeByte((byte) (video ? 1 : 0));
        dest.writeString(caption);
        dest.writeString(thumbnail);
        dest.writeString(mimeType);
        dest.writeString(source);
        dest.writeByte((byte) (visible ? 1 : 0));
    }
}
