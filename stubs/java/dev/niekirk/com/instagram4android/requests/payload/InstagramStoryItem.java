// Stand-in for the Instagram4Android library's payload InstagramStoryItem (not served here): a
// story, read like a post.
package dev.niekirk.com.instagram4android.requests.payload;

public class InstagramStoryItem extends InstagramFeedItem {
}
