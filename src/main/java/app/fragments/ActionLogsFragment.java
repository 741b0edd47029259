/*
 * Shows the current user's pending actions, read from local storage, as a paged list under a
 * header with the account's remaining unfollow and follow quota. onCreateView reads
 * current_user_id from preferences and starts a PendingActionsTask for the first page. It also
 * loads the profile and quotas on a background thread and posts their binding to the main looper.
 * Pages arrive in onActionsLoaded, which appends them and uses the last item's date as the next
 * cursor; a scroll listener asks for more at the list end. A local "manage_action_logs" broadcast
 * carrying a "pending_action" extra updates one entry in place, and onDestroy unregisters the
 * receiver and cancels a running load.
 */
package app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;

import app.listeners.ActionLogListener;
import account.drawer.AccountSession;
import app.tasks.PendingActionsTask;
import app.ui.adapters.PendingActionAdapter;
import app.broadcast.AppUtils;

import java.util.ArrayList;
import java.util.List;

import today.unfollow.activities.UnfollowToday;
import today.unfollow.sqli.twitter.ActionHistory;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.sqli.twitter.UserProfile;
import today.unfollow.unfollowtools.R;

public class ActionLogsFragment extends Fragment implements ActionLogListener{

    private Activity activity;
    private ArrayList<PendingAction> actions;
    private PendingActionAdapter adapter;
    private LinearLayout container;
    private View rootView;
    private TextView emptyView;
    private String emptyMessage;
    private LinearLayoutManager layoutManager;
    /**
     * Stays true until the first non-empty batch is appended. While true, an empty result shows
     * the empty message, and the scroll listener's empty-list check does not apply.
     */
    private boolean firstLoad = true;
    private BroadcastReceiver actionReceiver;
    private boolean loadingMore = true;
    /**
     * Date of the last action in the latest non-empty batch, passed to PendingActionsTask as the
     * cursor; null for the first page.
     */
    private String nextMaxId;
    private AsyncTask<Void, Void, List<PendingAction>> loadTask;
    private int totalCount;
    /**
     * Read from current_user_id, with an empty string when nothing is stored.
     */
    private String userId;

    /**
     * Runs on the main thread through the posted lambda. It sets "@" plus the screen name, the two
     * quota counts and the Glide-loaded profile picture, then shows the header.
     */
    private void bindAccountInfo(TextView instagramUsername, final UserProfile user, TextView unfollowsRemaining, int unfollows, TextView followsRemaining, int follows, ImageView profilePicture, final AppBarLayout infoContainer) {
        instagramUsername.setText(String.format("@%s", user.getScreenName()));
        unfollowsRemaining.setText(String.valueOf(unfollows));
        followsRemaining.setText(String.valueOf(follows));
        RequestBuilder<Drawable> builder = Glide.with(activity).asDrawable();
        builder.load(user.getProfilePicture());
        builder.into(profilePicture);
        infoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Called through AsyncTask.execute, so the database reads run off the main thread, and only
     * the final binding is posted back to the main looper, where views may be touched.
     */
    private void loadAccountInfo(final TextView instagramUsername, final TextView unfollowsRemaining, final TextView followsRemaining, final ImageView profilePicture, final AppBarLayout infoContainer) {
        String userId = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE)
                .getString("current_user_id", "");
        // One writable database handle, from the helper's getInstance, serves the profile lookup
        // and both quota lookups.
        SQLiteDatabase db = DatabaseHelper.getInstance(activity.getApplicationContext(), "ff_instagram_sqli", null, 4).openWritableDatabase();
        final UserProfile user = new UserFfDao(activity, db).getUser(userId);

        //get remaining unfollows (0) and follows (1) for the user
        final int unfollowsAllowed = new ActionHistory(activity, db).remainingQuota(user.getUserId(), 0);
        // The quota values are kept final so that the posted lambda can capture them.
        final int followsAllowed = new ActionHistory(activity, db).remainingQuota(user.getUserId(), 1);
        new Handler(activity.getMainLooper()).post(() -> bindAccountInfo(instagramUsername, user, unfollowsRemaining, unfollowsAllowed, followsRemaining, followsAllowed, profilePicture, infoContainer));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UnfollowToday application = new UnfollowToday();
        Tracker mTracker = application.getDefaultTracker();
        if(mTracker != null) {
            mTracker.setScreenName("ActionLogs");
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the count, cursor and list; firstLoad and loadingMore keep the values from their
        // field initializers and are not reset here.
        totalCount = 0;
        activity = getActivity();
        nextMaxId = null;
        userId = activity.getApplicationContext().getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE)
                .getString("current_user_id", "");
        actions = new ArrayList<>();
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs for each broadcast on the registered action. Intents without extras, or
                // without a "pending_action" parcelable, are ignored; otherwise the adapter
                // updates that entry.
                if (intent.getExtras() != null) {
                    PendingAction pendingAction = intent.getExtras().getParcelable("pending_action");
                    if (pendingAction != null) {
                        adapter.updateAction(pendingAction);
                    }
                }
            }
        };
        // The receiver registered here is removed in onDestroy, but only when activity is still set
        // at that point.
        LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver, new IntentFilter("manage_action_logs"));
        rootView = inflater.inflate(R.layout.fragment_fans_nofans, container, false);
        this.container = rootView.findViewById(R.id.lv_user_container);
        RecyclerView lvActionResult = rootView.findViewById(R.id.lv_users_result);
        emptyView = rootView.findViewById(R.id.textview_no_action);
        // The first request uses a null cursor and starts before adapter is assigned. Its result
        // is delivered later on the main thread, after this method has returned and the adapter
        // exists.
        loadTask = new PendingActionsTask(activity, userId, nextMaxId, this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (emptyView != null) {
            // The empty-view text style follows the dark-mode preference and defaults to the light
            // style.
            boolean useDarkTheme = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE)
                    .getBoolean(AppUtils.DARK_MODE_KEY, false);
            if (useDarkTheme) {
                emptyView.setTextAppearance(activity, R.style.NoActionOverlayTextDark);
            } else {
                emptyView.setTextAppearance(activity, R.style.NoActionOverlayText);
            }
        }
        // Read once here and reused by onActionsLoaded and by the scroll listener.
        emptyMessage = activity.getString(R.string.ud_zero_logs);
        AppBarLayout infoLimitsContainer = rootView.findViewById(R.id.info_limits_container);
        TextView instagramUsername = rootView.findViewById(R.id.account_screen_name);
        ImageView profilePicture = rootView.findViewById(R.id.account_icon);
        TextView unfollowsRemaining = rootView.findViewById(R.id.remaining_unfollows);
        TextView followsRemaining = rootView.findViewById(R.id.remaining_follows);
        //populate account info
        AsyncTask.execute(() -> loadAccountInfo(instagramUsername, unfollowsRemaining, followsRemaining,
                profilePicture, infoLimitsContainer));
        infoLimitsContainer.setVisibility(View.VISIBLE);
        // The adapter is given the actions list; onActionsLoaded appends to that list and then
        // notifies the inserted range.
        adapter = new PendingActionAdapter(actions);
        lvActionResult.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity);
        lvActionResult.setLayoutManager(layoutManager);
        // Adds row dividers oriented to match the vertical layout manager.
        lvActionResult.addItemDecoration(new DividerItemDecoration(lvActionResult.getContext(), layoutManager.getOrientation()));
        lvActionResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                RelativeLayout loadingUsers = rootView.findViewById(R.id.loading_users);
                // Once a non-empty batch has arrived, scrolling an empty list swaps the list
                // container for the empty message.
                if (totalItemCount == 0 && !firstLoad) {
                    emptyView.setText(emptyMessage);
                    emptyView.setVisibility(View.VISIBLE);
                    ActionLogsFragment.this.container.setVisibility(View.GONE);
                }
                if (dy > 0) {
                    // Same end test as a plain list: first visible index plus visible children
                    // equals the item count, e.g. 20 + 5 = 25.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                        // A next page is requested only while loadingMore is false, which happens
                        // only after a non-empty batch is appended. The flag starts true and is
                        // set true while a request is pending, so no scroll request can start
                        // before the first non-empty batch.
                        if (!loadingMore) {
                            loadingMore = true;
                            loadingUsers.setVisibility(View.VISIBLE);
                            if (totalCount > actions.size()) {
                                loadingMore = false;
                                loadingUsers.setVisibility(View.GONE);
                                return;
                            }
                            // The next page request passes the date cursor from the last appended
                            // batch.
                            loadTask = new PendingActionsTask(activity, userId, nextMaxId, ActionLogsFragment.this)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        loadingUsers.setVisibility(View.GONE);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (activity != null && actionReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);
        }
        // A cancelled AsyncTask skips onPostExecute, so a load still running here does not call
        // back into this destroyed fragment.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActionsLoaded(List<PendingAction> pendingActions) {
        if (pendingActions != null && pendingActions.size() > 0) {
            // Only a non-empty batch moves the cursor. For example, a batch whose last action has
            // date D makes D the nextMaxId for the next request.
            nextMaxId = pendingActions.get(pendingActions.size() - 1).getDate();
        }
        // Both loaders are hidden and the list container is shown before the batch is inspected,
        // so every result ends the loading state.
        RelativeLayout loadingUsers = rootView.findViewById(R.id.loading_users);
        if (loadingUsers != null) {
            loadingUsers.setVisibility(View.GONE);
        }
        RelativeLayout loadingPanel = rootView.findViewById(R.id.loadingPanel);
        if (loadingPanel != null && container != null) {
            loadingPanel.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }


        // Only the first load with a null or empty batch shows the empty message and hides the
        // container.
        if (firstLoad &&
                (pendingActions == null || pendingActions.size() <= 0)) {
            emptyView.setText(emptyMessage);
            emptyView.setVisibility(View.VISIBLE);
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            return;
        }
        // An empty batch after the first leaves loadingMore true, so no further page is requested.
        if (pendingActions != null && pendingActions.size() > 0) {
            // The insert starts at the old size, e.g. 15 actions plus 15 more notifies positions
            // 15 to 29.
            int previousSize = actions.size();
            firstLoad = false;
            actions.addAll(pendingActions);
            adapter.notifyItemRangeInserted(previousSize, pendingActions.size());
            loadingMore = false;
        }
    }
}
