// Stand-in for the Instagram4Android library's InstagramGetUserFollowersRequest (not served here):
// one page (3 users) of an account's followers.
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetUserFollowersResult;

import java.util.ArrayList;
import java.util.List;

public class InstagramGetUserFollowersRequest extends InstagramRequest<InstagramGetUserFollowersResult> {

    private final long userId;
    private final String maxId;
    private final boolean followers;

    public InstagramGetUserFollowersRequest(long userId, String maxId) {
        this(userId, maxId, true);
    }

    InstagramGetUserFollowersRequest(long userId, String maxId, boolean followers) {
        super(InstagramGetUserFollowersResult.class);
        this.userId = userId;
        this.maxId = maxId;
        this.followers = followers;
    }

    @Override
    protected Object answer(World world) {
        World.Account a = world.account(userId);
        if (a == null) {
            return World.fail("Invalid target user");
        }
        List<Object> users = new ArrayList<>();
        for (World.Account u : world.accounts(followers ? a.followers : a.following)) {
            users.add(world.summary(u));
        }
        // Cuts pages of 3 from the World's lists, where the library gets each page from Instagram
        // at the size the server picks.
        return World.page(users, maxId, 3, "users");
    }
}
