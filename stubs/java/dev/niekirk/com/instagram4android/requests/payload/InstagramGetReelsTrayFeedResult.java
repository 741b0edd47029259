// Stand-in for the Instagram4Android library's payload InstagramGetReelsTrayFeedResult (not served
// here): the story trays.
package dev.niekirk.com.instagram4android.requests.payload;

import java.util.List;

public class InstagramGetReelsTrayFeedResult extends StatusResult {

    private List<InstagramStoryTray> tray;

    public List<InstagramStoryTray> getTray() {
        return tray;
    }
}
