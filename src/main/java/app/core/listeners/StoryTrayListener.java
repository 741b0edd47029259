/*
 * Callback contract between StoryTraysTask and the screen that shows story trays. It is called
 * once per task, on the main thread.
 */
package app.core.listeners;

import dev.niekirk.com.instagram4android.requests.payload.InstagramGetReelsTrayFeedResult;

/**
 * Receives the story trays of the followed accounts from StoryTraysTask, or null on failure.
 */
public interface StoryTrayListener {
    void onStoryTrayLoaded(InstagramGetReelsTrayFeedResult result);
}
