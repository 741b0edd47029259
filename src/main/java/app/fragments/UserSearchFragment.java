/*
 * Searches users by the text in a field and lists the matches in a RecyclerView. A search starts
 * from the button or the Enter key. It shows a loader, disables the button and runs
 * UserSearchTask, whose result comes back in onUsersLoaded. That method re-enables the button and
 * shows a connection-error snackbar, a no-results message, or a new adapter over the converted
 * users. A local broadcast receiver, registered in onCreateView and unregistered in onDestroy,
 * updates a listed user's follow state when a pending action is reported.
 */
package app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsersResult;

import app.core.listeners.UsersListener;
import account.drawer.UserConverters;
import account.drawer.AccountSession;
import app.ui.adapters.UserListAdapter;
import app.broadcast.AppUtils;
import app.tasks.UserSearchTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import today.unfollow.activities.UnfollowToday;
import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.TempUsers;
import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.UserProfile;

public class UserSearchFragment extends Fragment implements UsersListener {

    private Activity activity;
    private EditText searchField;
    /**
     * Backing list of the current adapter. onUsersLoaded replaces the list and the adapter
     * together.
     */
    private ArrayList<UserProfile> users;
    private View rootView;
    private FloatingActionButton searchButton;
    private UserListAdapter usersAdapter;

    /**
     * Kept so onStop and onDestroy can cancel a search that is still running.
     */
    private AsyncTask<Void, Void, InstagramSearchUsersResult> searchTask;

    private BroadcastReceiver actionReceiver;

    public UserSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Obtain the Tracker instance.
        UnfollowToday application = new UnfollowToday();
        Tracker mTracker = application.getDefaultTracker();
        if (mTracker != null) {
            mTracker.setScreenName("User Search");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_user_search, container, false);

        searchField = rootView.findViewById(R.id.user_search_field);
        searchButton = rootView.findViewById(R.id.user_search_btn);
        RelativeLayout loaderPanel = rootView.findViewById(R.id.loadingPanel);
        loaderPanel.setVisibility(View.GONE);

        searchButton.setOnClickListener((View oneView) -> onSearchClick(oneView));

        SharedPreferences preferences = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);

        Drawable clearDrawable;
        // In dark mode the field's end icon is ic_clear, otherwise ic_clear_black. The touch
        // listener below treats this icon as a clear button.
        if(preferences.getBoolean(AppUtils.DARK_MODE_KEY, false)) {
            clearDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_clear);
        }else{
            clearDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_clear_black);
        }

        searchField.setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        //listen for key events
        searchField.setOnKeyListener((View v, int keyCode, KeyEvent keyEvent) ->
                onSearchKey(v, keyCode, keyEvent));


        // Starts empty, so the list shows nothing until the first search returns.
        users = new ArrayList<>();

        RecyclerView searchList = rootView.findViewById(R.id.lv_users_result);
        usersAdapter = new UserListAdapter(getActivity(), users);
        searchList.setAdapter(usersAdapter);
        searchList.setLayoutManager(new LinearLayoutManager(activity));

        // The receiver reads the usersAdapter field when a broadcast arrives, so once
        // onUsersLoaded swaps adapters, updates go to the new one. A broadcast without extras or
        // without a "pending_action" parcel is ignored.
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getExtras() != null) {
                    PendingAction action = intent.getExtras().getParcelable("pending_action");
                    if(action != null){
                        String pk = action.getTargetUser().getUserIdValue();
                        int actionCode = action.getAction();
                        // The target user's id value and the action code are handed to the
                        // adapter, which applies them to its listed users.
                        usersAdapter.updateFollowState(pk, actionCode);
                    }
                }
            }
        };
        // Registers the receiver for action log updates
        IntentFilter statusIntentFilter = new IntentFilter("manage_action_logs");
        // Registered on each onCreateView call and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver, statusIntentFilter);

        //listen for touch events
        searchField.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every touch first moves the cursor to the end of the text.
                searchField.setSelection(searchField.getText().length());
                // A release whose raw x lies within the end icon's width of the field's right edge
                // clears non-empty text. For example, with a right edge of 1000 and a 48-wide
                // icon, x of 952 or more clears the field.
                if(event.getAction() == MotionEvent.ACTION_UP &&
                        searchField.length() > 0 &&
                        event.getRawX() >= (searchField.getRight() - searchField.getCompoundDrawables()[2].getBounds().width())) {
                    searchField.setText("");
                }
                // Returning false lets the touch continue to the EditText's own handling.
                return false;
            }
        });

        return rootView;
    }


    @Override
    public void onUsersLoaded(ArrayList<TempUsers> loadedUsers, ArrayList<PendingAction> pendingActions, HashMap<Long, Integer> whitelistValues, InstagramSearchUsersResult response) {
        // Re-enabled first, so the button works again on every result path, failures included.
        searchButton.setEnabled(true);

        RelativeLayout loaderPanel = rootView.findViewById(R.id.loadingPanel);
        LinearLayout userContainer = rootView.findViewById(R.id.lv_user_container);

        if(loaderPanel != null && userContainer != null) {
            loaderPanel.setVisibility(View.GONE);
            userContainer.setVisibility(View.VISIBLE);
        }

        // A status starting with "fail" shows a connection error and leaves the list alone. The
        // snackbar is posted to the main looper, so it runs on the UI thread whichever thread
        // called this.
        if(response != null && response.getStatus().startsWith("fail")) {
            new Handler(Looper.getMainLooper())
                    .post(this::showConnectionError);
            return;
        }

        // A null or empty result shows the no-results text, styled for dark or light mode, and
        // hides the list container.
        if (loadedUsers == null || loadedUsers.size() == 0) {
            String noAction = activity.getString(R.string.ud_zero_user_search);
            TextView textViewNoAction = rootView.findViewById(R.id.textview_no_action);
            SharedPreferences preferences = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
            boolean darkModeStatus = preferences.getBoolean(AppUtils.DARK_MODE_KEY, false);
            if(darkModeStatus){
                textViewNoAction.setTextAppearance(activity, R.style.NoActionOverlayTextDark);
            }else {
                textViewNoAction.setTextAppearance(activity, R.style.NoActionOverlayText);
            }

            textViewNoAction.setText(noAction);
            textViewNoAction.setVisibility(View.VISIBLE);

            if(userContainer != null)
                userContainer.setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.textview_no_action).setVisibility(View.GONE);
            // A new adapter is built over the converted list rather than refilling the old one, so
            // users and usersAdapter keep pointing at the same list.
            users = UserConverters.toFollowUsers(loadedUsers, pendingActions, whitelistValues);
            RecyclerView searchList = rootView.findViewById(R.id.lv_users_result);
            usersAdapter = new UserListAdapter(getActivity(), users);
            searchList.setAdapter(usersAdapter);
            searchList.setLayoutManager(new LinearLayoutManager(activity));

            // Every returned user gets follow action 1 and list type 2 before the refresh.
            for(UserProfile user: users){
                user.setFollowAction(1);
                user.setListType(2);
            }
            usersAdapter.notifyDataSetChanged();
        }
    }

    private void showConnectionError(){
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                getString(R.string.can_not_connect),
                Snackbar.LENGTH_INDEFINITE);
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or its login action is
        // tapped.
        snackbar.setAction(getString(R.string.login), (View view) -> onLoginClick(view));
        snackbar.show();
    }

    private void onLoginClick(View view){
        SharedPreferences preferences = activity.getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
        // The id is null when no "current_user_id" is stored, and it is passed to switchUser as
        // is.
        String userId = preferences.getString("current_user_id", null);
        AccountSession.switchUser(activity, userId);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView.
        if(activity != null && actionReceiver != null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);
        }

        if(searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
            searchTask.cancel(true);
        super.onDestroy();
    }

    private void onSearchClick(View view){
        searchUsers();
    }


    /**
     * Only the Enter key-down starts a search and is consumed. The Enter key-up and every other
     * key return false and reach the field as usual.
     */
    private boolean onSearchKey(View myView, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Perform action on key press
            searchUsers();
            return true;
        }
        return false;
    }

    private void searchUsers(){
        RelativeLayout loader = rootView.findViewById(R.id.loadingPanel);
        // The button stays disabled until onUsersLoaded re-enables it. The query is the field's
        // text exactly as typed, empty included.
        loader.setVisibility(View.VISIBLE);
        searchButton.setEnabled(false);

        searchTask = new UserSearchTask(new WeakReference<>(activity),
                UserSearchFragment.this, searchField.getText().toString())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden after the task starts, using the search field's window token.
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A running search is cancelled here as well as in onDestroy.
        if(searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING)
            searchTask.cancel(true);
    }
}
