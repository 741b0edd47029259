/*
 * Fetches one page of a user's feed off the main thread and delivers it to a FeedResultListener on
 * the main thread. doInBackground logs a USER_POST_ACTIVITY analytics event with the user id as
 * search term. It then makes sure the shared static client on SocialConnectionActivity exists and
 * is logged in, and sends an InstagramUserFeedRequest for the parsed id and the maxId cursor. Any
 * exception, including a non-numeric id, becomes a null result that onPostExecute still forwards.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import dev.niekirk.com.instagram4android.requests.InstagramUserFeedRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedResult;

import app.listeners.FeedResultListener;
import account.drawer.AccountSession;

import java.lang.ref.WeakReference;

import today.unfollow.activities.SocialConnectionActivity;

public class UserFeedTask extends AsyncTask<Void, Void, InstagramFeedResult> {

    private String userId;
    /**
     * Paging cursor; the posts fragment passes null for the first page and next_max_id for later
     * ones.
     */
    private String maxId;
    private FeedResultListener listener;
    private WeakReference<Context> contextRef;

    public UserFeedTask(WeakReference<Context> contextWeakReference, FeedResultListener feedResultListener, String userId,
                        String maxId) {
        this.userId = userId;
        this.maxId = maxId;
        this.listener = feedResultListener;
        this.contextRef = contextWeakReference;
    }

    @Override
    protected InstagramFeedResult doInBackground(Void... params) {
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(contextRef.get());
        Bundle bundle = new Bundle();
        // String.valueOf turns a null id into the text "null" instead of throwing.
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, String.valueOf(userId));
        mFirebaseAnalytics.logEvent("USER_POST_ACTIVITY", bundle);
        InstagramFeedResult result;
        try {
            // Unlike the search task, the shared client is also rebuilt from the session when isLoggedIn()
            // returns false, not only when it is missing.
            if (SocialConnectionActivity.instagramClient == null || !SocialConnectionActivity.instagramClient.isLoggedIn()) {
                SocialConnectionActivity.instagramClient = AccountSession.getCurrentUser(contextRef.get());
            }
            // The id is parsed inside the try, so a null or non-numeric id is caught and reported
            // to the listener as a null result.
            result = SocialConnectionActivity.instagramClient.sendRequest(new InstagramUserFeedRequest(Long.parseLong(userId),
                    maxId, 0));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(InstagramFeedResult result) {
        // Called on the main thread, so the listener may update views directly.
        listener.onFeedLoaded(result);
    }
}
