// Stand-in for the Instagram4Android library's payload InstagramFeedResult (not served here): a
// page of an account's posts.
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramFeedResult extends StatusResult {

    private List<InstagramFeedItem> items;
    private String next_max_id;

    public List<InstagramFeedItem> getItems() {
        return items;
    }

    public String getNext_max_id() {
        return next_max_id;
    }
}
