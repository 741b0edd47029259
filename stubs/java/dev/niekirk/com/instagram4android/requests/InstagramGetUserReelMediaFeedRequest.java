// Stand-in for the Instagram4Android library's InstagramGetUserReelMediaFeedRequest (not served
// here): an account's stories.
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserReelMediaFeedResult;

/**
 * Reads the account's stories from the World, where the library fetches them from Instagram.
 */
public class InstagramGetUserReelMediaFeedRequest extends InstagramRequest<InstagramUserReelMediaFeedResult> {

    private final long userPk;

    public InstagramGetUserReelMediaFeedRequest(long userPk) {
        super(InstagramUserReelMediaFeedResult.class);
        this.userPk = userPk;
    }

    @Override
    protected Object answer(World world) {
        World.Account a = world.account(userPk);
        return a == null ? World.fail("Invalid target user") : World.ok("items", world.items(a, a.stories));
    }
}
