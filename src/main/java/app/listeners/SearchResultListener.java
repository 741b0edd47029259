/*
 * Callback through which SearchUsernameTask hands over one username lookup per search.
 */
package app.listeners;

import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsernameResult;

/**
 * Receives the result of a username search from SearchUsernameTask, or null on failure.
 */
public interface SearchResultListener {
    void onUserInfoLoaded(InstagramSearchUsernameResult result);
}
