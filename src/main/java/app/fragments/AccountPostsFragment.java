/*
 * Shows one account's posts in a paged vertical list. onCreateView reads the id from the
 * "account_id" argument, builds the adapter over the posts list and starts a UserFeedTask with no
 * cursor. Each result comes back through onFeedLoaded, which appends the items and keeps
 * next_max_id as the cursor for the next page. A scroll listener requests that page when the last
 * row becomes visible, and loadingMore blocks a new request while one is pending. A result whose
 * status starts with "fail" shows a snackbar offering to log in again, and onDestroy cancels a
 * running task.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedItem;
import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedResult;

import app.tasks.UserFeedTask;
import app.listeners.FeedResultListener;
import account.drawer.AccountSession;
import app.ui.adapters.PostAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import today.unfollow.activities.UnfollowToday;
import today.unfollow.unfollowtools.R;

public class AccountPostsFragment extends Fragment implements FeedResultListener {

    private Activity activity;
    private PostAdapter adapter;
    private RecyclerView postsList;
    /**
     * Paging cursor from the last non-empty page; it is null before the first page arrives.
     */
    private String nextMaxId;
    /**
     * Set when a scroll request starts and cleared only after a non-empty page is appended, so
     * failed or empty results leave scroll paging stopped.
     */
    private boolean loadingMore;
    /**
     * True until the first result is handled; only that result can switch the screen to the
     * empty-state text.
     */
    private boolean firstLoad;
    private ArrayList<InstagramFeedItem> posts;
    private RelativeLayout loadingPanel;
    private RelativeLayout loadingUsers;
    private TextView emptyView;
    /**
     * Latest started request, kept so that onDestroy can cancel it; each new request replaces the
     * reference.
     */
    private AsyncTask<Void, Void, InstagramFeedResult> fetchTask;
    private int totalPosts;

    /**
     * Snackbar action: switches the session to the stored current_user_id (null when none is
     * saved) and finishes the host activity.
     */
    private void relogin(View view) {
        String userId = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE)
                .getString("current_user_id", null);
        AccountSession.switchUser(activity, userId);
        activity.finish();
    }

    private void showConnectionError() {
        // The indefinite snackbar stays on the activity's content view until it is dismissed or
        // its login action runs relogin.
        Snackbar sb = Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.can_not_connect), Snackbar.LENGTH_INDEFINITE);
        sb.setAction(getString(R.string.login), v -> relogin(v));
        sb.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UnfollowToday application = new UnfollowToday();
        Tracker mTracker = application.getDefaultTracker();
        if(mTracker != null) {
            mTracker.setScreenName("Account posts");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            // onCreateView later overwrites this with getActivity(), so the field is set by
            // whichever of the two runs last.
            this.activity =(Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_post, container, false);
        String userId = null;
        if (getArguments() != null) {
            // With no arguments, userId stays null; UserFeedTask then fails to parse it, catches
            // the exception and delivers null, which leads to the empty-state branch.
            userId = getArguments().getString("account_id");
        }
        // Paging state is reset each time the view is created, so a recreated view starts again
        // from the first page with an empty list.
        loadingMore = false;
        firstLoad = true;
        totalPosts = 0;
        nextMaxId = null;
        posts = new ArrayList<>();
        activity = getActivity();
        postsList = view.findViewById(R.id.lv_account_post);
        emptyView = view.findViewById(R.id.textview_no_action);
        adapter = new PostAdapter(activity, posts);
        postsList.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        postsList.setLayoutManager(layoutManager);
        loadingPanel = view.findViewById(R.id.loadingPanel);
        loadingUsers = view.findViewById(R.id.loading_users);
        // Final copy of the id, so the anonymous scroll listener can capture it.
        final String accountId = userId;
        postsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Only downward scrolls count. The end is reached when the first visible position
                // plus the visible child count equals the item count, e.g. 7 + 3 = 10 with 10
                // items; an empty list never triggers.
                if (dy > 0) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                        if (!loadingMore) {
                            loadingMore = true;
                            loadingUsers.setVisibility(View.VISIBLE);
                            if (totalPosts > posts.size()) {
                                loadingMore = false;
                                loadingUsers.setVisibility(View.GONE);
                                return;
                            }
                            // With no cursor, no request starts and loadingMore stays set, so the
                            // list has reached its end and the loading view goes again.
                            if (nextMaxId != null) {
                                // Passes the saved cursor, so the returned page is appended after
                                // the current posts.
                                fetchTask = new UserFeedTask(new WeakReference<>(activity),
                                        AccountPostsFragment.this, accountId, nextMaxId)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                loadingUsers.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        loadingUsers.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The first request uses a null cursor, and its result also hides the full-screen
        // loadingPanel.
        fetchTask = new UserFeedTask(new WeakReference<>(activity),
                this, userId, null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so onFeedLoaded does not run on a destroyed
        // fragment.
        if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
            fetchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onFeedLoaded(InstagramFeedResult result) {
        // Both loaders are hidden before the result is inspected, so any result, even null or
        // failed, ends the loading state.
        if (loadingPanel != null && loadingPanel.getVisibility() == View.VISIBLE) {
            loadingPanel.setVisibility(View.GONE);
        }
        loadingUsers.setVisibility(View.GONE);
        // The task turns exceptions into a null result, which skips this check and falls through
        // to the empty branch. The snackbar is posted to the main looper rather than shown inline.
        if (result != null && result.getStatus().startsWith("fail")) {
            new Handler(Looper.getMainLooper()).post(this::showConnectionError);
            return;
        }
        if (result != null && result.getItems() != null && result.getItems().size() > 0) {
            // The cursor moves only on a non-empty page. The insert starts at the old size, e.g.
            // 12 posts plus 12 new ones notifies positions 12 to 23.
            nextMaxId = result.getNext_max_id();
            int previousSize = posts.size();
            posts.addAll(result.getItems());
            adapter.notifyItemRangeInserted(previousSize, result.getItems().size());
            loadingMore = false;
        } else {
            // An empty page after the first leaves the list unchanged and keeps loadingMore set.
            if (firstLoad) {
                emptyView.setText(R.string.no_activity_found);
                emptyView.setVisibility(View.VISIBLE);
                postsList.setVisibility(View.GONE);
            }
        }
        firstLoad = false;
    }
}
