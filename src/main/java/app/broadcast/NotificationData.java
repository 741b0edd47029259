/*
 * Mutable holder for the fields of one alert notification. It is filled through setters and read
 * by AppUtils.showNotification, which builds and posts the alert. Fields left unset stay null or
 * 0, except the small icon, which defaults to the app's notification drawable.
 */
package app.broadcast;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import java.util.List;

import today.unfollow.sqli.twitter.TempUsers;
import today.unfollow.unfollowtools.R;

public class NotificationData {
    /**
     * Posted with a fixed tag, so reusing an id replaces the earlier alert rather than adding a
     * second one.
     */
    private int notificationId;
    private Bitmap largeIcon;
    private String text;
    private PendingIntent contentIntent;
    /**
     * When non-null, showNotification prepends it to text and writes the combined string back into
     * text.
     */
    private String subtitle;
    private int smallIconRes = R.drawable.notification_icon;
    private String title;
    private List<TempUsers> users;

    public NotificationData(){}

    public int getNotificationId() {
        return notificationId;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public String getText() {
        return text;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSmallIconRes(int smallIconRes) {
        this.smallIconRes = smallIconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsers(List<TempUsers> users) {
        this.users = users;
    }
}
