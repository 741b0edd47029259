/*
 * Callback through which UserFeedTask hands over each requested page of an account's posts.
 */
package app.listeners;

import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedResult;

/**
 * Receives one page of an account's posts from UserFeedTask, or null on failure.
 */
public interface FeedResultListener {
    void onFeedLoaded(InstagramFeedResult result);
}
