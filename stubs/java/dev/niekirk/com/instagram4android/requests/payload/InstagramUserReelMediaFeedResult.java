// Stand-in for the Instagram4Android library's payload InstagramUserReelMediaFeedResult (not served
// here): an account's stories.
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramUserReelMediaFeedResult extends StatusResult {

    private List<InstagramStoryItem> items;

    public List<InstagramStoryItem> getItems() {
        return items;
    }
}
