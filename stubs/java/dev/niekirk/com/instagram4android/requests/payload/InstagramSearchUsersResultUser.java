// Stand-in for the Instagram4Android library's payload InstagramSearchUsersResultUser (not served
// here): a user found by a search, with the friendship status.
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.Map;

public class InstagramSearchUsersResultUser extends InstagramUserSummary {

    private Map<String, Object> friendship_status;

    public Map<String, Object> getFriendship_status() {
        return friendship_status;
    }
}
