// Stand-in for the Instagram4Android library's payload InstagramStoryTray (not served here): one
// account's stories in the tray.
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramStoryTray {

    private InstagramUser user;
    private List<InstagramFeedStoryItem> items;

    public InstagramUser getUser() {
        return user;
    }

    public List<InstagramFeedStoryItem> getItems() {
        return items;
    }
}
