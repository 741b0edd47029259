// Stand-in for the Instagram4Android library's InstagramSearchUsernameRequest (not served here):
// the user of a username (any case).
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsernameResult;

public class InstagramSearchUsernameRequest extends InstagramRequest<InstagramSearchUsernameResult> {

    private final String username;

    public InstagramSearchUsernameRequest(String username) {
        super(InstagramSearchUsernameResult.class);
        this.username = username;
    }

    @Override
    protected Object answer(World world) {
        World.Account a = world.byName(username);
        return a == null ? World.fail("User not found") : World.ok("user", world.user(a));
    }
}
