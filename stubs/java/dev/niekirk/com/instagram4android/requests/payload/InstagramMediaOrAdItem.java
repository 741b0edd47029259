// Stand-in for the Instagram4Android library's payload InstagramMediaOrAdItem (not served here): an
// entry of the timeline.
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramMediaOrAdItem {

    private InstagramFeedItem media_or_ad;

    public InstagramFeedItem getMedia_or_ad() {
        return media_or_ad;
    }
}
