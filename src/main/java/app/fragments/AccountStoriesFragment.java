/*
 * Shows an account's stories in a two-column grid, loaded with a single request. onCreateView
 * parses the "account_id" argument as a long and starts a StoriesTask, whose result arrives in
 * onStoriesLoaded and is appended to the list the adapter shows. A failed result shows one of two
 * indefinite snackbars. An absent error message, or one naming an invalid target user, means the
 * account was removed and offers to close; any other message means a connection error and offers
 * to log in again. onDestroy cancels the request if it is still running.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;

import dev.niekirk.com.instagram4android.requests.payload.InstagramStoryItem;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUserReelMediaFeedResult;

import app.tasks.StoriesTask;
import app.listeners.StoryMediaListener;
import account.drawer.AccountSession;
import app.ui.adapters.MediaStoryAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import today.unfollow.activities.UnfollowToday;
import today.unfollow.unfollowtools.R;

public class AccountStoriesFragment extends Fragment implements StoryMediaListener {

    private Activity activity;
    private MediaStoryAdapter adapter;
    private RecyclerView storiesGrid;
    private boolean firstLoad;
    /**
     * List given to the adapter; items are appended to it and the adapter is then told the
     * inserted range.
     */
    private ArrayList<InstagramStoryItem> stories;
    private RelativeLayout loadingPanel;
    private TextView emptyView;
    private AsyncTask<Void, Void, InstagramUserReelMediaFeedResult> fetchTask;

    private void relogin(View view) {
        // Switches the session to the stored current_user_id, or null when none is saved, and then
        // closes the host activity.
        String userId = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE)
                .getString("current_user_id", null);
        AccountSession.switchUser(activity, userId);
        activity.finish();
    }

    /**
     * Action of the account-removed snackbar, which only finishes the host activity.
     */
    private void closeAccount(View view) {
        activity.finish();
    }

    private void showConnectionError() {
        Snackbar sb = Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.can_not_connect), Snackbar.LENGTH_INDEFINITE);
        sb.setAction(getString(R.string.login), v -> relogin(v));
        sb.show();
    }

    private void showAccountRemoved() {
        Snackbar sb = Snackbar.make(activity.findViewById(android.R.id.content), getString(R.string.account_removed), Snackbar.LENGTH_INDEFINITE);
        sb.setAction(getString(R.string.close), v -> closeAccount(v));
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
            this.activity =(Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_grid_view, container, false);
        String userId = null;
        if (getArguments() != null) {
            userId = getArguments().getString("account_id");
        }
        firstLoad = true;
        stories = new ArrayList<>();
        // onAttach may already have set this; getActivity() overwrites it here.
        activity = getActivity();
        storiesGrid = view.findViewById(R.id.gridview_media);
        emptyView = view.findViewById(R.id.no_action);
        adapter = new MediaStoryAdapter(activity, stories);
        storiesGrid.setAdapter(adapter);
        // Grid with two columns per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        storiesGrid.setLayoutManager(manager);
        loadingPanel = view.findViewById(R.id.loader);
        // Long.parseLong runs on the main thread, so a missing or non-numeric account_id throws
        // NumberFormatException here, before any task starts. No cursor is passed, so the whole
        // stories result comes from this one request.
        fetchTask = new StoriesTask(new WeakReference<>(activity),
                this, Long.parseLong(userId))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroy() {
        if (fetchTask != null && fetchTask.getStatus() == AsyncTask.Status.RUNNING) {
            fetchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onStoriesLoaded(InstagramUserReelMediaFeedResult result) {
        if (loadingPanel != null && loadingPanel.getVisibility() == View.VISIBLE) {
            loadingPanel.setVisibility(View.GONE);
        }
        if (result != null && result.getStatus().startsWith("fail")) {
            // A fail status with a message lacking "Invalid target user" counts as a connection
            // problem. A null message, or one containing that phrase, falls through to the
            // account-removed snackbar.
            if (result.getMessage() != null && !result.getMessage().contains("Invalid target user")) {
                new Handler(Looper.getMainLooper()).post(this::showConnectionError);
                return;
            }
            new Handler(Looper.getMainLooper()).post(this::showAccountRemoved);
            return;
        }
        if (result != null && result.getItems() != null && result.getItems().size() > 0) {
            // On this single-request screen the list is empty beforehand, so the new items are
            // inserted starting at position 0.
            int previousSize = stories.size();
            List<InstagramStoryItem> items = result.getItems();
            stories.addAll(items);
            adapter.notifyItemRangeInserted(previousSize, items.size());
        } else {
            // A null result or an empty list on the first load replaces the grid with the
            // no-stories text.
            if (firstLoad) {
                emptyView.setText(R.string.no_stories_found);
                emptyView.setVisibility(View.VISIBLE);
                storiesGrid.setVisibility(View.GONE);
            }
        }
        firstLoad = false;
    }
}
