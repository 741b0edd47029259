// Stand-in for the Instagram4Android library's payload InstagramUser (not served here): a user with
// counts and biography; the app attaches its client to it.
package dev.niekirk.com.instagram4android.requests.payload;

import dev.niekirk.com.instagram4android.Instagram4Android;

public class InstagramUser extends InstagramUserSummary {

    private int follower_count;
    private int following_count;
    private int media_count;
    private String biography;
    private ImageMeta hd_profile_pic_url_info;
    public transient Instagram4Android instagram4Android;

    public int getFollower_count() {
        return follower_count;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public int getMedia_count() {
        return media_count;
    }

    public String getBiography() {
        return biography;
    }

    public ImageMeta getHd_profile_pic_url_info() {
        return hd_profile_pic_url_info;
    }
}
