// Stand-in for the Instagram4Android library's payload InstagramFeedStoryItem (not served here): a
// story of a tray.
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramFeedStoryItem extends InstagramStoryItem {
}
