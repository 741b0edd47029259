// Stand-in for the Instagram4Android library's InstagramUserFeedRequest (not served here): one page
// (4 posts, newest first) of an account's posts taken at or after minTimestamp.
package dev.niekirk.com.instagram4android.requests;

import dev.niekirk.com.instagram4android.Instagram4Android.World;
import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedResult;

import java.util.List;
import java.util.Map;

public class InstagramUserFeedRequest extends InstagramRequest<InstagramFeedResult> {

    private final long userId;
    private final String maxId;
    private final long minTimestamp;

    public InstagramUserFeedRequest(long userId, String maxId, long minTimestamp) {
        super(InstagramFeedResult.class);
        this.userId = userId;
        this.maxId = maxId;
        this.minTimestamp = minTimestamp;
    }

    @Override
    protected Object answer(World world) {
        World.Account a = world.account(userId);
        if (a == null) {
            return World.fail("Invalid target user");
        }
        List<Map<String, Object>> items = world.items(a, a.posts);
        // Filters by minTimestamp and pages by 4 here, where the library passes these to Instagram
        // and takes the page the server sends.
        items.removeIf(item -> (Long) item.get("taken_at") < minTimestamp);
        World.newestFirst(items);
        return World.page(items, maxId, 4, "items");
    }
}
