/*
 * Shows the current account's home timeline in a RecyclerView whose adapter shares the posts list.
 * onCreateView resets the paging state and starts a TimelineTask for the first page. The scroll
 * listener starts the next one with nextMaxId once the last item is visible. Each task ends in
 * onTimelineLoaded on the main thread, which appends the media items, moves the cursor and clears
 * loadingMore. fetchTask holds the latest task so onDestroy can cancel it.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import dev.niekirk.com.instagram4android.requests.InstagramTimelineFeedRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramMediaOrAdItem;
import dev.niekirk.com.instagram4android.requests.payload.InstagramTimelineFeedResult;

import account.drawer.AccountSession;
import app.ui.adapters.MediaAdapter;

import java.util.ArrayList;

import today.unfollow.activities.SocialConnectionActivity;
import today.unfollow.activities.UnfollowToday;
import today.unfollow.unfollowtools.R;

/**
 * The home timeline of the current account, loaded a page at a time as the list is scrolled to
 * its end.
 */
public class PostsFragment extends Fragment {

    /**
     * Set in onAttach and again in onCreateView. It is the context for the session, the snackbar
     * and the layout manager.
     */
    private Activity activity;
    private MediaAdapter adapter;
    private RecyclerView postsList;
    /**
     * Cursor for the next page, taken from the last response that held media. It is null before
     * the first such page.
     */
    private String nextMaxId;
    /**
     * True from the moment a next page is asked for until a page with media arrives. The scroll
     * listener starts no request while it is set.
     */
    private boolean loadingMore;
    /**
     * True until the first response is handled, so the empty message can only replace the list
     * after the very first page.
     */
    private boolean firstLoad;
    /**
     * The adapter's backing list. Items are only appended, and each append is followed by
     * notifyItemRangeInserted.
     */
    private ArrayList<InstagramMediaOrAdItem> posts;
    private RelativeLayout loadingPanel;
    private RelativeLayout loadingUsers;
    private TextView emptyView;
    /**
     * Only the most recently started task is kept here.
     */
    private AsyncTask<Void, Void, InstagramTimelineFeedResult> fetchTask;

    /**
     * Loads one timeline page (maxId null for the first) and hands it, or null on failure, to
     * onTimelineLoaded.
     */
    private class TimelineTask extends AsyncTask<Void, Void, InstagramTimelineFeedResult> {
        private final String maxId;

        TimelineTask(String maxId) {
            this.maxId = maxId;
        }

        @Override
        protected InstagramTimelineFeedResult doInBackground(Void... params) {
            try {
                // The static client is shared with the other tasks, so reconnecting it from the
                // stored current account here serves them too.
                if (SocialConnectionActivity.instagramClient == null || !SocialConnectionActivity.instagramClient.isLoggedIn()) {
                    SocialConnectionActivity.instagramClient = AccountSession.getCurrentUser(activity);
                }
                // A null maxId asks for the first page.
                return SocialConnectionActivity.instagramClient.sendRequest(new InstagramTimelineFeedRequest(maxId));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(InstagramTimelineFeedResult result) {
            onTimelineLoaded(result);
        }
    }

    /**
     * The View parameter lets this method serve as the snackbar's action listener. It switches
     * again to the stored current account.
     */
    private void relogin(View view) {
        String userId = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE)
                .getString("current_user_id", null);
        AccountSession.switchUser(activity, userId);
    }

    private void showConnectionError() {
        // The snackbar is indefinite, so it stays until the login action is tapped or it is
        // replaced.
        Snackbar sb = Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.can_not_connect), Snackbar.LENGTH_INDEFINITE);
        sb.setAction(getString(R.string.login), this::relogin);
        sb.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tracker mTracker = new UnfollowToday().getDefaultTracker();
        // Without a tracker the screen-view hit is skipped.
        if (mTracker != null) {
            mTracker.setScreenName("Home timeline");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an Activity context is kept. onCreateView sets the field again from getActivity()
        // in any case.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_post, container, false);
        // These resets make a recreated view start again from the first page with an empty list.
        loadingMore = false;
        firstLoad = true;
        nextMaxId = null;
        posts = new ArrayList<>();
        activity = getActivity();
        postsList = view.findViewById(R.id.lv_account_post);
        emptyView = view.findViewById(R.id.textview_no_action);
        adapter = new MediaAdapter(posts);
        postsList.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        postsList.setLayoutManager(layoutManager);
        loadingPanel = view.findViewById(R.id.loadingPanel);
        loadingUsers = view.findViewById(R.id.loading_users);
        postsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                if (dy > 0) {
                    // The end is reached when the first visible position plus the visible count
                    // equals the item count: with first 7, 3 visible and 10 items, 7 + 3 = 10, so
                    // a page is asked for. The nonzero check keeps an empty list from paging. Only
                    // downward scrolls (dy > 0) are checked at all.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                        // As in AccountPostsFragment, an empty, null or failed page leaves
                        // loadingMore set, which stops further paging.
                        if (!loadingMore) {
                            loadingMore = true;
                            loadingUsers.setVisibility(View.VISIBLE);
                            // With no cursor there is no request: the footer is hidden again and
                            // loadingMore stays true, so later scrolls don't retry.
                            if (nextMaxId != null) {
                                fetchTask = new TimelineTask(nextMaxId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                loadingUsers.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Scrolling down before the end hides the footer spinner.
                        loadingUsers.setVisibility(View.GONE);
                    }
                }
            }
        });
        // THREAD_POOL_EXECUTOR runs the task next to other AsyncTasks rather than queued behind
        // them on the serial default executor.
        fetchTask = new TimelineTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroy() {
        // Only a running task is cancelled. A cancelled AsyncTask calls onCancelled instead of
        // onPostExecute, so onTimelineLoaded doesn't touch views that are gone.
        if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
            fetchTask.cancel(true);
        }
        super.onDestroy();
    }

    private void onTimelineLoaded(InstagramTimelineFeedResult result) {
        // The full-screen panel covers only the first load; later pages use the loadingUsers
        // footer.
        if (loadingPanel != null && loadingPanel.getVisibility() == View.VISIBLE) {
            loadingPanel.setVisibility(View.GONE);
        }
        loadingUsers.setVisibility(View.GONE);
        // A "fail" status returns before nextMaxId or loadingMore change, so paging stays blocked.
        // The snackbar is queued on the main looper and runs after this callback.
        if (result != null && result.getStatus().startsWith("fail")) {
            new Handler(Looper.getMainLooper()).post(this::showConnectionError);
            return;
        }
        // Ads and other entries without media are left out: MediaAdapter shows the media.
        ArrayList<InstagramMediaOrAdItem> items = new ArrayList<>();
        if (result != null && result.getFeed_items() != null) {
            for (InstagramMediaOrAdItem item : result.getFeed_items()) {
                if (item.getMedia_or_ad() != null) {
                    items.add(item);
                }
            }
        }
        // For example, with 12 posts shown and a page of 8 media items, the new items go to
        // positions 12 to 19 and notifyItemRangeInserted(12, 8) is sent.
        if (items.size() > 0) {
            // The cursor moves only on a page with media, so an empty page keeps the old one.
            nextMaxId = result.getNext_max_id();
            int previousSize = posts.size();
            posts.addAll(items);
            adapter.notifyItemRangeInserted(previousSize, items.size());
            loadingMore = false;
        } else if (firstLoad) {
            emptyView.setText(R.string.no_activity_found);
            emptyView.setVisibility(View.VISIBLE);
            postsList.setVisibility(View.GONE);
        }
        firstLoad = false;
    }
}
