// Stand-in for the Instagram4Android library's payload InstagramSearchUsersResult (not served
// here): the users a search found.
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramSearchUsersResult extends StatusResult {

    private List<InstagramSearchUsersResultUser> users;

    public List<InstagramSearchUsersResultUser> getUsers() {
        return users;
    }
}
