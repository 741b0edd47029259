// Stand-in for the Instagram4Android library's payload InstagramSearchUsernameResult (not served
// here): the user found.
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramSearchUsernameResult extends StatusResult {

    private InstagramUser user;

    public InstagramUser getUser() {
        return user;
    }
}
