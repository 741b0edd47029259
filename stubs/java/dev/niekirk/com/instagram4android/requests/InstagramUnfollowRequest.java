// Stand-in for the Instagram4Android library's InstagramUnfollowRequest (not served here): the
// client's account unfollows another (written back to the world).
package dev.niekirk.com.instagram4android.requests;

public class InstagramUnfollowRequest extends InstagramFollowRequest {

    public InstagramUnfollowRequest(long pk) {
        super(pk, false);
    }
}
