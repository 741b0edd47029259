/*
 * Fetches the story trays of the followed accounts with the shared SocialConnectionActivity
 * client. When that client is missing or logged out, it is first reconnected from the stored
 * current account. The request runs on a worker thread, and StoryTrayListener gets the result or
 * null on the main thread. The context is weakly held, so a queued task does not pin an activity.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import dev.niekirk.com.instagram4android.requests.InstagramGetReelsTrayRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramGetReelsTrayFeedResult;

import app.core.listeners.StoryTrayListener;
import account.drawer.AccountSession;

import java.lang.ref.WeakReference;

import today.unfollow.activities.SocialConnectionActivity;

/**
 * Loads the story trays of the accounts the current account follows and hands them, or null on
 * failure, to the listener on the main thread.
 */
public class StoryTraysTask extends AsyncTask<Void, Void, InstagramGetReelsTrayFeedResult> {

    private StoryTrayListener listener;
    private WeakReference<Context> contextRef;

    public StoryTraysTask(WeakReference<Context> contextWeakReference, StoryTrayListener storyTrayListener) {
        this.listener = storyTrayListener;
        this.contextRef = contextWeakReference;
    }

    @Override
    protected InstagramGetReelsTrayFeedResult doInBackground(Void... params) {
        InstagramGetReelsTrayFeedResult result;
        try {
            // The static client is shared, so this reconnect also serves the other tasks.
            if (SocialConnectionActivity.instagramClient == null || !SocialConnectionActivity.instagramClient.isLoggedIn()) {
                SocialConnectionActivity.instagramClient = AccountSession.getCurrentUser(contextRef.get());
            }
            result = SocialConnectionActivity.instagramClient.sendRequest(new InstagramGetReelsTrayRequest());
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(InstagramGetReelsTrayFeedResult result) {
        listener.onStoryTrayLoaded(result);
    }
}
