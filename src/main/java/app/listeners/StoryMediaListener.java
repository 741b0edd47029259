/*
 * Called once per StoriesTask run, from its onPostExecute on the main thread.
 */
package app.listeners;

import dev.niekirk.com.instagram4android.requests.payload.InstagramUserReelMediaFeedResult;

/**
 * Receives one account's stories from StoriesTask, or null on failure.
 */
public interface StoryMediaListener {
    void onStoriesLoaded(InstagramUserReelMediaFeedResult result);
}
