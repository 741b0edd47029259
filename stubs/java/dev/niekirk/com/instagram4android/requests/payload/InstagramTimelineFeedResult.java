// Stand-in for the Instagram4Android library's payload InstagramTimelineFeedResult (not served
// here): a page of the timeline.
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramTimelineFeedResult extends StatusResult {

    private List<InstagramMediaOrAdItem> feed_items;
    private String next_max_id;

    public List<InstagramMediaOrAdItem> getFeed_items() {
        return feed_items;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
