/*
 * Runs one username search off the main thread and hands the result to a SearchResultListener on
 * the main thread. doInBackground logs a TIMELINE_ACTIVITY analytics event and fills the shared
 * static client on SocialConnectionActivity from the stored session if it is missing. It then
 * sends an InstagramSearchUsernameRequest with the query. Any exception gives a null result, which
 * onPostExecute still passes to the listener.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import dev.niekirk.com.instagram4android.requests.InstagramSearchUsernameRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsernameResult;

import app.listeners.SearchResultListener;
import account.drawer.AccountSession;

import java.lang.ref.WeakReference;

import today.unfollow.activities.SocialConnectionActivity;

public class SearchUsernameTask extends AsyncTask<Void, Void, InstagramSearchUsernameResult> {

    private String query;
    private SearchResultListener listener;
    /**
     * Held weakly, so the running task does not keep the context alive.
     */
    private WeakReference<Context> contextRef;

    public SearchUsernameTask(WeakReference<Context> contextWeakReference, SearchResultListener searchResultListener, String query) {
        this.query = query;
        this.listener = searchResultListener;
        this.contextRef = contextWeakReference;
    }

    @Override
    protected InstagramSearchUsernameResult doInBackground(Void... params) {
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(contextRef.get());
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("TIMELINE_ACTIVITY", bundle);
        InstagramSearchUsernameResult result;
        try {
            // Only a missing client is rebuilt from the session; an existing one is reused
            // whatever its login state.
            if (SocialConnectionActivity.instagramClient == null) {
                SocialConnectionActivity.instagramClient = AccountSession.getCurrentUser(contextRef.get());
            }
            result = SocialConnectionActivity.instagramClient.sendRequest(new InstagramSearchUsernameRequest(query));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(InstagramSearchUsernameResult result) {
        listener.onUserInfoLoaded(result);
    }
}
