// Stand-in for the Instagram4Android library's InstagramSearchUsersRequest (not served here): users
// whose username or full name holds the query, with whether the client follows each.
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsersResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Matches the query as a lower-case substring of a username or full name in the World, where the
 * library leaves the search to Instagram's servers.
 */
public class InstagramSearchUsersRequest extends InstagramRequest<InstagramSearchUsersResult> {

    private final String query;

    public InstagramSearchUsersRequest(String query) {
        super(InstagramSearchUsersResult.class);
        this.query = query;
    }

    @Override
    protected Object answer(World world) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<Object> users = new ArrayList<>();
        for (World.Account a : world.accounts) {
            if (a.username.toLowerCase(Locale.ROOT).contains(q)
                    || (a.full_name != null && a.full_name.toLowerCase(Locale.ROOT).contains(q))) {
                Map<String, Object> user = world.summary(a);
                user.put("friendship_status", World.m("following", world.me().following.contains(a.pk)));
                users.add(user);
            }
        }
        return World.ok("users", users);
    }
}
