// Stand-in for the Instagram4Android library's InstagramGetUserFollowingRequest (not served here):
// one page (3 users) of the accounts an account follows.
package dev.niekirk.com.instagram4android.requests;

public class InstagramGetUserFollowingRequest extends InstagramGetUserFollowersRequest {

    public InstagramGetUserFollowingRequest(long userId, String maxId) {
        super(userId, maxId, false);
    }
}
