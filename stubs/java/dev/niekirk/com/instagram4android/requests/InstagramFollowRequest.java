// Stand-in for the Instagram4Android library's InstagramFollowRequest (not served here): the
// client's account follows another (written back to the world).
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.StatusResult;

/**
 * Answers from the World rather than sending the follow or unfollow to Instagram as the library
 * does, so the change only edits the two accounts' lists there.
 */
public class InstagramFollowRequest extends InstagramRequest<StatusResult> {

    private final long pk;
    private final boolean follow;

    public InstagramFollowRequest(long pk) {
        this(pk, true);
    }

    InstagramFollowRequest(long pk, boolean follow) {
        super(StatusResult.class);
        this.pk = pk;
        this.follow = follow;
    }

    @Override
    protected Object answer(World world) {
        World.Account me = world.me();
        World.Account target = world.account(pk);
        if (target == null || target == me) {
            return World.fail("Invalid target user");
        }
        me.following.remove(Long.valueOf(target.pk));
        target.followers.remove(Long.valueOf(me.pk));
        if (follow) {
            me.following.add(target.pk);
            target.followers.add(me.pk);
        }
        world.changed = true;
        return World.ok("friendship_status", World.m("following", follow));
    }
}
