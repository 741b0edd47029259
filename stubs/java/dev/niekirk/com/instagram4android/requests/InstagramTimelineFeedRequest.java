// Stand-in for the Instagram4Android library's InstagramTimelineFeedRequest (not served here): one
// page (4 posts, newest first) of the posts of the accounts the client follows.
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.InstagramTimelineFeedResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InstagramTimelineFeedRequest extends InstagramRequest<InstagramTimelineFeedResult> {

    private final String maxId;

    public InstagramTimelineFeedRequest(String maxId) {
        super(InstagramTimelineFeedResult.class);
        this.maxId = maxId;
    }

    @Override
    protected Object answer(World world) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (World.Account a : world.accounts(world.me().following)) {
            items.addAll(world.items(a, a.posts));
        }
        World.newestFirst(items);
        List<Object> feed = new ArrayList<>();
        for (Map<String, Object> item : items) {
            feed.add(World.m("media_or_ad", item));
        }
        return World.page(feed, maxId, 4, "feed_items");
    }
}
