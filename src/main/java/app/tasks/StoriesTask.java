/*
 * Fetches one account's story reel with the shared SocialConnectionActivity client. When that
 * client is missing or logged out, it is first replaced from the stored current account. The
 * request runs on a worker thread, and StoryMediaListener is called on the main thread with the
 * result or null. The context is held weakly, so a pending task does not keep an activity alive.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import dev.niekirk.com.instagram4android.requests.InstagramGetUserReelMediaFeedRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserReelMediaFeedResult;

import app.listeners.StoryMediaListener;
import account.drawer.AccountSession;

import java.lang.ref.WeakReference;

import today.unfollow.activities.SocialConnectionActivity;

/**
 * Loads the current stories of one account (by its pk) and hands them, or null on failure, to the
 * listener on the main thread.
 */
public class StoriesTask extends AsyncTask<Void, Void, InstagramUserReelMediaFeedResult> {

    /**
     * The owner's numeric pk, which the request takes directly.
     */
    private long userPk;
    private StoryMediaListener listener;
    private WeakReference<Context> contextRef;

    public StoriesTask(WeakReference<Context> contextWeakReference, StoryMediaListener storyMediaListener, long userPk) {
        this.userPk = userPk;
        this.listener = storyMediaListener;
        this.contextRef = contextWeakReference;
    }

    @Override
    protected InstagramUserReelMediaFeedResult doInBackground(Void... params) {
        InstagramUserReelMediaFeedResult result;
        try {
            // Replacing the static client here changes it for every other task that uses it.
            if (SocialConnectionActivity.instagramClient == null || !SocialConnectionActivity.instagramClient.isLoggedIn()) {
                SocialConnectionActivity.instagramClient = AccountSession.getCurrentUser(contextRef.get());
            }
            result = SocialConnectionActivity.instagramClient.sendRequest(new InstagramGetUserReelMediaFeedRequest(userPk));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(InstagramUserReelMediaFeedResult result) {
        listener.onStoriesLoaded(result);
    }
}
