// Stand-in for the Instagram4Android library's payload InstagramUserSummary (not served here): a
// user as lists give it.
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramUserSummary {

    private long pk;
    private String username;
    private String full_name;
    private String profile_pic_url;
    private boolean is_private;
    private boolean is_verified;

    public long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public boolean is_private() {
        return is_private;
    }

    public boolean is_verified() {
        return is_verified;
    }
}
