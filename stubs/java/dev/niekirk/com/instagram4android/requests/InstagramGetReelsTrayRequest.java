// Stand-in for the Instagram4Android library's InstagramGetReelsTrayRequest (not served here): a
// tray for each account the client follows that has stories.
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetReelsTrayFeedResult;

import java.util.ArrayList;
import java.util.List;

public class InstagramGetReelsTrayRequest extends InstagramRequest<InstagramGetReelsTrayFeedResult> {

    public InstagramGetReelsTrayRequest() {
        super(InstagramGetReelsTrayFeedResult.class);
    }

    @Override
    protected Object answer(World world) {
        List<Object> tray = new ArrayList<>();
        for (World.Account a : world.accounts(world.me().following)) {
            if (!a.stories.isEmpty()) {
                tray.add(World.m("id", a.pk, "user", world.user(a), "items", world.items(a, a.stories)));
            }
        }
        return World.ok("tray", tray);
    }
}
