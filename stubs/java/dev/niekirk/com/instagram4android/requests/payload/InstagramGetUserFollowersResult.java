// Stand-in for the Instagram4Android library's payload InstagramGetUserFollowersResult (not served
// here): a page of followers or following.
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramGetUserFollowersResult extends StatusResult {

    private List<InstagramUserSummary> users;
    private String next_max_id;

    public List<InstagramUserSummary> getUsers() {
        return users;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
