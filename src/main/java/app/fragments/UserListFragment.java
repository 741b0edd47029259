/*
 * Shows one paged list of user profiles in a RecyclerView, with the list kind chosen by an integer
 * type read from the fragment arguments. onCreateView picks the layout, buttons and first load for
 * that type, then starts a UserLoadTask. Each finished page comes back through onUsersLoaded,
 * which turns the raw rows into UserProfile objects with buildUserList and appends them to the
 * users list behind the adapter. The scroll listener requests the next page and onUsersLoaded
 * records its result, and the two share the paging fields pageOffset, hasMore, firstPage,
 * isLoading and totalCount. Types 1 and 3 are also limited to a date range picked in a dialog, and
 * a local broadcast receiver updates single rows as pending actions change.
 */
package app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import account.drawer.AccountDrawer;
import account.drawer.AccountSession;
import app.broadcast.AppUtils;
import app.listeners.UserLoadListener;
import app.tasks.UserLoadTask;
import app.ui.adapters.UserListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import today.unfollow.activities.MainBaseActivity;
import today.unfollow.activities.UnfollowToday;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.FollowActionDao;
import today.unfollow.sqli.twitter.PendingAction;
import today.unfollow.sqli.twitter.TempUsers;
import today.unfollow.unfollowtools.R;
import today.unfollow.unfollowtools.model.UserProfile;

/**
 * Implements UserLoadListener so it can be handed to each UserLoadTask it starts and receive the
 * loaded page in onUsersLoaded.
 */
public class UserListFragment extends Fragment implements UserLoadListener  {
    /**
     * Rows shown by the adapter. onUsersLoaded appends to it, and loadUsers swaps it for a new
     * list together with a new adapter over that list.
     */
    private ArrayList<UserProfile> users;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private UserListAdapter adapter;
    /**
     * Offset sent with the next page request. It starts at 0, grows by 20 on every onUsersLoaded
     * call, and the scroll listener compares it with totalCount to stop paging.
     */
    private int pageOffset;
    /**
     * Only the most recently started task is kept here, so onDestroy can cancel only that one.
     */
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * Passed into every new UserLoadTask and overwritten from each callback.
     */
    private boolean hasMore = true;
    /**
     * True until a page with rows arrives. While it is true, an empty result shows the empty
     * message instead of the list.
     */
    private boolean firstPage = true;
    private View rootView;
    private String currentUserId;
    private TextView emptyView;
    private String emptyMessage;
    /**
     * Read from the arguments under ACTION_TYPE_KEY. Without arguments it keeps the int default 0.
     */
    private int listType;
    /**
     * Total reported by the last callback, used only for the paging stop check in the scroll
     * listener.
     */
    private int totalCount;
    /**
     * Starts true, so the scroll listener cannot request a page before the first callback.
     * onUsersLoaded sets it back to false when a page with rows arrives, whether or not that page
     * carries an error.
     */
    private boolean isLoading = true;
    /**
     * Held as "yyyy-MM-dd HH:mm:ss" strings and set only for types 1 and 3. showDatePicker splits
     * them, so they must be non-null before the date picker opens, and only those two types get
     * the picker button.
     */
    private String startDate;
    private String endDate;
    private LinearLayout userContainer;
    private Activity activity;
    /**
     * Parent from onCreateView, used only to inflate the date dialog layout without attaching it.
     */
    private ViewGroup container;
    private BroadcastReceiver actionReceiver;

    /**
     * Starts the list over for the current date range. It shows the full-screen loading panel,
     * hides the list and the empty text, puts a fresh adapter and layout manager over a new empty
     * list, then requests a page at the current pageOffset. Callers reset the paging fields first
     * when they start over. The paging scroll listener reads the layoutManager field on every
     * scroll, so it follows this replacement.
     */
    private void loadUsers() {
        RelativeLayout loadingPanel = rootView.findViewById(R.id.loadingPanel);
        LinearLayout userListContainer = rootView.findViewById(R.id.lv_user_container);

        // The panel is switched only when the inflated layout holds both views.
        if (loadingPanel != null) {
            if (userListContainer != null) {
                loadingPanel.setVisibility(View.VISIBLE);
                userListContainer.setVisibility(View.GONE);
            }
        }
        // A new range hides the empty text of the previous one; onUsersLoaded shows it again if needed.
        emptyView.setVisibility(View.GONE);

        users.clear();
        users = new ArrayList<>();
        // A new adapter is needed because users is now a different list. Later
        // notifyItemRangeInserted calls go to this adapter.
        adapter = new UserListAdapter(activity, users);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // Runs on the thread pool executor rather than AsyncTask's serial default, and passes this
        // fragment as the UserLoadListener together with the date range.
        loadTask =
                new UserLoadTask(activity,
                        hasMore,
                        this,
                        listType,
                        pageOffset,
                        startDate,
                        endDate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Converts raw rows into UserProfile objects in the given order and returns one profile per
     * row. Each profile starts from default flags, then pending-action state, the last follow date
     * (types 0 and 1), follower and following flags, and the whitelist value are applied on top.
     * followedBy and followState may be null, but whitelistValues may not. User ids are parsed
     * with Long.parseLong, so a non-numeric id throws NumberFormatException.
     */
    private ArrayList<UserProfile> buildUserList(ArrayList<TempUsers> tempList,
                                                 ArrayList<PendingAction> pendingList,
                                                 int followAction,
                                                 int type,
                                                 HashMap<Long, Boolean> followedBy,
                                                 HashMap<Long, Boolean> followState,
                                                 HashMap<Long, Integer> whitelistValues) {
        DatabaseHelper dbHelper;
        SQLiteDatabase db;
        dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext(),
                "ff_instagram_sqli",
                null,
                4);
        // The writable database is opened here only so FollowActionDao can look up follow dates
        // inside the loop.
        db = dbHelper.openWritableDatabase();

        ArrayList<UserProfile> list = new ArrayList<>();
        for (TempUsers temp: tempList) {
            UserProfile profile = new UserProfile();
            profile.setSiteUrl(temp.getSiteUrl());
            profile.setStatusesCount(temp.getStatusesCount());
            profile.setFollowersCount(temp.getFollowersCount());
            profile.setFriendsCount(temp.getFriendsCount());
            profile.setLocked(temp.getLocked());
            profile.setProfilePicture(temp.getProfilePicture());
            // The row stores the request flag as an int, and only 1 counts as true.
            profile.setFollowRequestSent(temp.getFollowRequestSent() == 1);
            profile.setVerified(temp.getVerified());
            profile.setUserId(temp.getUserIdValue());
            profile.setRealName(temp.getRealName());
            profile.setUsername(temp.getScreenName());
            // The tag field carries the row's lang value.
            profile.setTag(temp.getLang());
            profile.setDescription(temp.getDescription());
            profile.setActionFailed(false);
            profile.setListType(type);
            profile.setSelected(false);
            profile.setFriendshipFollowing(temp.getFriendshipFollowing());
            profile.setChecked(false);
            profile.setProcessed(false);
            profile.setActionPending(false);

            // Apply the state of a pending action for this user
            if (pendingList != null && pendingList.size() > 0) {
                // Only the first action with a matching user id is applied. Status -1 marks the
                // row processed, 0 marks it checked and pending, and any other status keeps the
                // defaults set above.
                for (PendingAction action: pendingList) {
                    // First match the user id
                    if (action.getTargetUser().getUserIdValue().compareTo(profile.getUserId()) == 0) {
                        switch (action.getState()) {
                            case -1:
                                profile.setQueued(false);
                                profile.setProcessed(true);
                                break;
                            case 0:
                                profile.setChecked(true);
                                profile.setActionPending(true);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                }
            }

            // last action date only for the Unfollowers and NoFans lists
            if (type == 1 || type == 0) {
                // This makes one lookup per user, for types 0 and 1 only. A missing date leaves
                // lastFollowDate null.
                FollowActionDao actionDao = new FollowActionDao(activity, db);
                String lastFollowDate = actionDao.getLastFollowDate(currentUserId, profile.getUserId());
                profile.setLastFollowDate(lastFollowDate != null ?
                        AccountDrawer.parseDateTime(lastFollowDate) :
                        null);
            }

            // set the flag if it follows us or not
            if (followedBy != null) {
                // we have followed by values, update the status
                if (followedBy.containsKey(Long.parseLong(temp.getUserIdValue()))) {
                    // A user missing from a present map counts as a follower, just like when the
                    // map is null. For example, with a map of {42: false}, user 42 gets false and
                    // user 7 gets true.
                    profile.setFollower(followedBy.get(Long.parseLong(temp.getUserIdValue())));
                } else {
                    profile.setFollower(true);
                }
            } else {
                // we do not have followed by values, every user follows us
                profile.setFollower(true);
            }

            // set the flag if we follow it or not
            if (followState != null) {
                // we have following values, update the status
                if (followState.containsKey(Long.parseLong(temp.getUserIdValue()))) {
                    // Same rule as the follower flag: an id that is absent from the map, or a null
                    // map, gives true.
                    profile.setFollowing(followState.get(Long.parseLong(temp.getUserIdValue())));
                } else {
                    profile.setFollowing(true);
                }
            } else {
                // we do not have following values, every user is followed by us
                profile.setFollowing(true);
            }

            // set the whitelist value
            if (whitelistValues.containsKey(Long.parseLong(temp.getUserIdValue()))) {
                // whitelistValues must be non-null here; a user without an entry gets -1.
                profile.setWhitelistValue(whitelistValues.get(Long.parseLong(temp.getUserIdValue())));
            } else {
                profile.setWhitelistValue(-1);
            }

            // Every profile in one page gets the same follow action, chosen by onUsersLoaded from
            // the list type.
            profile.setFollowAction(followAction);

            list.add(profile);
        }

        return list;
    }

    /**
     * Replaces the main container with the given fragment under the tag LIST_ADD and adds it to
     * the back stack, so Back returns to this list. Because it runs from a delayed post, the check
     * on the activity makes it do nothing once the activity is destroyed or finishing.
     */
    private void addListFragment(FragmentManager fragmentManager,
                                 Fragment fragment) {
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_app_container, fragment, "LIST_ADD");
            fragmentTransaction.addToBackStack("LIST_ADD");
            fragmentTransaction.commit();
        }
    }

    /**
     * Same as addListFragment, but with the tag TAB_LIST for both the fragment and the back stack
     * entry.
     */
    private void replaceTabFragment(FragmentManager fragmentManager,
                                    Fragment fragment) {
        // Replace fragment
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_app_container, fragment, "TAB_LIST");
            fragmentTransaction.addToBackStack("TAB_LIST");
            fragmentTransaction.commit();
        }
    }

    /**
     * Click handler for the add button of types 8 and 9. It opens a new UserListFragment of type
     * 14 when this list is type 9, and of type 13 otherwise. The Handler is bound to the looper of
     * the calling thread, and the swap runs 350 ms later. The activity must be a MainBaseActivity,
     * or the cast throws ClassCastException.
     */
    private void openSubList(View view) {
        final Handler handler = new Handler();
        FragmentManager fragmentManager =((MainBaseActivity) activity).getSupportFragmentManager();
        Bundle args = new Bundle();
        if (listType == 9) {
            args.putInt(AppUtils.ACTION_TYPE_KEY, 14);
        } else {
            args.putInt(AppUtils.ACTION_TYPE_KEY, 13);
        }

        Fragment subListFragment =  new UserListFragment();
        subListFragment.setArguments(args);

        handler.postDelayed(() -> addListFragment(fragmentManager, subListFragment), 350);
    }

    /**
     * Click handler for the go-back button of types 13 and 14. It replaces this list with a
     * WhitelistTabsFragment after the same 350 ms delay.
     */
    private void openTabList(View view) {
        final Handler handler = new Handler();
        Fragment tabsFragment = new WhitelistTabsFragment();
        FragmentManager fragmentManager =((MainBaseActivity) activity).getSupportFragmentManager();
        handler.postDelayed(() -> replaceTabFragment(fragmentManager, tabsFragment), 350);
    }

    private void onDatePickerClick(View view) {
        showDatePicker();
    }

    /**
     * Builds the range strings from the two pickers, padding month and day to two digits. A
     * zero-based picker month of 2 becomes "03" and day 5 becomes "05". The start gets " 00:00:00"
     * and the end gets " 23:59:59". An end later than today is cut back to the end of today, and
     * then the range is checked for order.
     */
    private void onDateRangeSelected (DatePicker startPicker,
                                      DatePicker endPicker,
                                      DialogInterface dialog,
                                      int which) {
        String startMonth = startPicker.getMonth() + 1 <= 9 ?
                "0" + (startPicker.getMonth() + 1) :
                String.valueOf(startPicker.getMonth() + 1);
        String endMonth = endPicker.getMonth() + 1 <= 9 ?
                "0" + (endPicker.getMonth() + 1) :
                String.valueOf(endPicker.getMonth() + 1);

        String startDay = startPicker.getDayOfMonth() <= 9 ?
                "0" + (startPicker.getDayOfMonth()) :
                String.valueOf(startPicker.getDayOfMonth());
        String endDay = endPicker.getDayOfMonth() <= 9 ?
                "0" + (endPicker.getDayOfMonth()) :
                String.valueOf(endPicker.getDayOfMonth());

        startDate = startPicker.getYear() +
                "-" + startMonth +
                "-" + startDay +
                " 00:00:00";

        endDate = endPicker.getYear() +
                "-" + endMonth +
                "-" + endDay +
                " 23:59:59";

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The end of today, in the same format as the range strings, so parseDateTime can compare
        // them.
        String endOfToday = sdf.format(new Date(cal.getTimeInMillis())) + " 23:59:59";

        if (Objects.requireNonNull(AccountDrawer
                .parseDateTime(endOfToday))
                .before(AccountDrawer
                        .parseDateTime(this.endDate))) {
            // The end date is limited to today
            endDate = endOfToday;
        }

        // This check runs after the clamp, so a start later than today always fails it. The
        // clamped end of today is then earlier than that start.
        if (Objects.requireNonNull(AccountDrawer
                .parseDateTime(endDate))
                .before(AccountDrawer
                        .parseDateTime(startDate))) {
            // End date before start date: inform the user and show the picker again
            Toast.makeText(
                    activity, R.string.toast_error_datepicker, Toast.LENGTH_LONG)
                    .show();
            dialog.dismiss();
            // startDate and endDate were already assigned above, so the reopened picker shows the
            // rejected values (with the end possibly clamped).
            showDatePicker();
        } else {
            // The paging fields are reset so the new range loads from offset 0. With firstPage
            // true again, an empty result shows the empty message.
            firstPage = true;
            hasMore = true;
            pageOffset = 0;
            users = new ArrayList<>();
            loadUsers();
            dialog.dismiss();
        }
    }

    /**
     * Opens a dialog with two pickers pre-filled from startDate and endDate, each split into year,
     * month and day. OK passes the picker values to onDateRangeSelected, and Cancel only dismisses
     * the dialog.
     */
    private void showDatePicker() {
        View dialogView = activity.getLayoutInflater()
                .inflate(R.layout.datepicker, container, false);
        final DatePicker startPicker = dialogView.findViewById(R.id.dpStartDate);
        final DatePicker endPicker = dialogView.findViewById(R.id.dpEndDate);

        //Set to pick-up current value
        String[] startDateParts = this.startDate.split(" ")[0].split("-");
        startPicker.updateDate(Integer.parseInt(startDateParts[0]),
                Integer.parseInt(startDateParts[1]) - 1, //months are zero-based
                Integer.parseInt(startDateParts[2]));
        String[] endDateParts = this.endDate.split(" ")[0].split("-");
        endPicker.updateDate(Integer.parseInt(endDateParts[0]),
                Integer.parseInt(endDateParts[1]) - 1,  //months are zero-based
                Integer.parseInt(endDateParts[2]));

        // This is a different AppUtils class from the imported app.broadcast.AppUtils, so it is
        // written out in full.
        app.common.util.AppUtils.setPickerDividerColor(activity, startPicker);
        app.common.util.AppUtils.setPickerDividerColor(activity, endPicker);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setView(dialogView);

        builder.setTitle(getString(R.string.dp_title));

        builder.setPositiveButton(getString(R.string.dp_ok),
                (dialog, which) -> onDateRangeSelected(startPicker, endPicker, dialog, which));

        builder.setNegativeButton(getString(R.string.dp_cancel),
                (dialog, which) -> dialog.dismiss());

        builder.create().show();
    }

    /**
     * Sends one screen-view hit with a name chosen from the list type. Types 0 to 4 have fixed
     * names, and every other type uses the simple class name. Nothing is sent when the tracker is
     * null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tracker mTracker = new UnfollowToday().getDefaultTracker();
        if (mTracker != null) {
            String screenName;
            switch (this.listType) {
                case 0:
                    screenName = "NoFans";
                    break;
                case 1:
                    screenName = "Unfollowers";
                    break;
                case 2:
                    screenName = "Fans";
                    break;
                case 3:
                    screenName = "Followers";
                    break;
                case 4:
                    screenName = "MutualFriends";
                    break;
                default:
                    screenName = getClass().getSimpleName();
                    break;
            }
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Kept for the methods that need a context. onCreateView sets it again from
            // getActivity().
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view for the list type, which is read from the arguments first. Types 0, 2, 4, 5,
     * 8, 9, 13 and 14 start a page request at once with no date range, and types 1 and 3 go
     * through loadUsers with today as the range. After that the method registers the
     * pending-action receiver, styles the empty text, picks the empty message, installs the
     * adapter, and adds the paging listener for every type except 8 and 9.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                    final ViewGroup container,
                    Bundle savedInstanceState) {

        if (getArguments() != null) {
            listType = getArguments().getInt(AppUtils.ACTION_TYPE_KEY);
        }

        pageOffset = 0;
        this.activity = getActivity();
        SharedPreferences sharedPref = activity
                .getApplicationContext()
                .getSharedPreferences(
                        AccountSession.prefsName,
                        Context.MODE_PRIVATE);
        // An empty string is used when no current user is stored.
        currentUserId = sharedPref
                .getString("current_user_id", "");

        users = new ArrayList<>();
        hasMore = true;
        this.container = container;
        // Inflate the layout for this fragment
        if (listType == 2 || listType == 0 || listType == 4 || listType == 5) {
            // Fans || Non-Fans || Mutual Friends || Verified
            rootView = inflater.inflate(R.layout.fragment_fans_nofans, container, false);
            userContainer = rootView.findViewById(R.id.lv_user_container);
            recyclerView = rootView.findViewById(R.id.lv_users_result);
            emptyView = rootView.findViewById(R.id.textview_no_action);
            // pageOffset was just set to 0, so this requests the first page.
            loadTask = new UserLoadTask(activity, hasMore, this, listType, pageOffset, null, null)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (listType == 8 || listType == 9) {
            rootView = inflater.inflate(R.layout.fragment_fans_nofans, container, false);
            userContainer = rootView.findViewById(R.id.lv_user_container);
            recyclerView = rootView.findViewById(R.id.lv_users_result);
            emptyView = rootView.findViewById(R.id.textview_no_action);
            FloatingActionButton addToListButton = rootView.findViewById(R.id.add_to_list);
            FloatingActionButton goToListButton = rootView.findViewById(R.id.go_back_to_list);
            addToListButton.show();
            goToListButton.hide();
            loadTask = new UserLoadTask(activity, hasMore, this, listType, pageOffset, null, null)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            addToListButton.setOnClickListener(this::openSubList);
        } else if (listType == 14 || listType == 13) {
            rootView = inflater.inflate(R.layout.fragment_fans_nofans, container, false);
            userContainer = rootView.findViewById(R.id.lv_user_container);
            recyclerView = rootView.findViewById(R.id.lv_users_result);
            emptyView = rootView.findViewById(R.id.textview_no_action);
            FloatingActionButton addToListButton = rootView.findViewById(R.id.add_to_list);
            FloatingActionButton goToListButton = rootView.findViewById(R.id.go_back_to_list);
            addToListButton.show();
            goToListButton.hide();
            addToListButton.hide();
            goToListButton.show();
            goToListButton.setOnClickListener(this::openTabList);
            loadTask = new UserLoadTask(activity, hasMore, this, listType, pageOffset, null, null)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (listType == 1 || listType == 3) {
            // Unfollows Followers
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            startDate = sdf.format(new Date(cal.getTimeInMillis())) + " 00:00:00";
            endDate = sdf.format(new Date(cal.getTimeInMillis())) + " 23:59:59";
            rootView = inflater.inflate(R.layout.fragment_follow_unfollow, container, false);
            userContainer = rootView.findViewById(R.id.lv_user_container);
            recyclerView = rootView.findViewById(R.id.lv_users_result);
            emptyView = rootView.findViewById(R.id.textview_no_action);
            FloatingActionButton datePickerButton = rootView.findViewById(R.id.date_picker_button);
            datePickerButton.setOnClickListener(this::onDatePickerClick);
            loadUsers();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        datePickerButton.show();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Because && binds tighter than ||, this hides the button on any downward
                    // scroll, or on an upward scroll while the button is shown. The button comes
                    // back when scrolling goes idle.
                    if (dy > 0 || dy < 0 && datePickerButton.isShown()) {
                        datePickerButton.hide();
                    }
                }
            });
        }

        // The receiver for pending action updates
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Expects a PendingAction parcelable under "pending_action" and an optional
                // "error_message" string. Intents without extras are ignored.
                if (intent.getExtras() != null) {
                    PendingAction pendingAction = intent.getExtras().getParcelable("pending_action");
                    String error =  intent.getExtras().getString("error_message", null);
                    if (pendingAction != null) {
                        String idStr = pendingAction.getTargetUser().getUserIdValue();
                        // The adapter updates the row for that user id to the action's new state.
                        adapter.updateFollowState(idStr, pendingAction.getState());
                    }
                    if (error != null) {
                        if (error.startsWith("login_required")) {
                            // The snackbar is posted to the main looper, so it is shown on the UI
                            // thread whatever thread delivered the broadcast.
                            new Handler(Looper.getMainLooper()).post(this::showNoConnection);
                        }
                    }
                }

            }

            // Shows an indefinite snackbar whose login action re-opens the session of the stored
            // current user.
            private void showNoConnection() {
                Snackbar snackbar = Snackbar.make(
                        activity.findViewById(android.R.id.content),
                        getString(R.string.can_not_connect),
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.login), this::onLoginClick);
                snackbar.show();
            }

            private void onLoginClick(View view) {
                SharedPreferences sharedPref = activity
                        .getSharedPreferences(AccountSession.prefsName, Context.MODE_PRIVATE);
                // Passes null to switchUser when no current user is stored.
                String userId = sharedPref.getString("current_user_id", null);
                AccountSession.switchUser(activity, userId);
            }
        };

        // Register local receiver
        LocalBroadcastManager.getInstance(activity).registerReceiver(
                actionReceiver, new IntentFilter("manage_action_logs"));

        // Night MODE
        if (emptyView != null) {
            SharedPreferences preferences = activity.getSharedPreferences(
                    AccountSession.prefsName, Context.MODE_PRIVATE
            );
            // The stored dark mode flag picks the text style of the empty message. It defaults to
            // false, which gives the light style.
            boolean darkModeSet = preferences.getBoolean(AppUtils.DARK_MODE_KEY, false);
            if (darkModeSet) {
                emptyView.setTextAppearance(activity, R.style.NoActionOverlayTextDark);
            } else {
                emptyView.setTextAppearance(activity, R.style.NoActionOverlayText);
            }
        }

        // Types without a case here, such as 8, 9, 13 and 14, get an empty message, so an empty
        // list shows blank text.
        switch (listType) {
            // Non fans
            case 0:
                emptyMessage = activity.getString(R.string.ud_zero_nofans);
                break;
            // Unfollowers
            case 1:
                emptyMessage = activity.getResources().getString(R.string.ud_zero_unfollos);
                break;
            // Fans
            case 2:
                emptyMessage = activity.getString(R.string.ud_zero_fans);
                break;
            // Follows
            case 3:
                emptyMessage = activity.getString(R.string.ud_zero_follows);
                break;
            // Mutual friends
            case 4:
                emptyMessage = activity.getResources().getString(R.string.ud_zero_mutual_friends);
                break;
            // Verified friends
            case 5:
                emptyMessage = activity.getResources()
                        .getString(R.string.ud_zero_verified_followers);
                break;
            default:
                emptyMessage = "";
                break;
        }

        adapter = new UserListAdapter(activity, users);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // Add a line separator
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation());
        // Draws a divider between rows, matching the layout manager's orientation.
        recyclerView.addItemDecoration(dividerItemDecoration);

        if (listType != 9 && listType != 8) {
            // The paging listener for every type except 8 and 9. It requests the next page when a
            // downward scroll reaches the last row, no load is in flight, and pageOffset has not
            // passed totalCount.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();

                    // The small loading indicator for the next page is found on every scroll and
                    // hidden again by onUsersLoaded.
                    RelativeLayout loadingUsers = rootView.findViewById(R.id.loading_users);
                    // Checked on every scroll, whatever its direction. After the first page, an
                    // empty adapter swaps the list for the empty message.
                    if (totalItemCount == 0 && !firstPage) {
                        // No more results
                        emptyView.setText(emptyMessage);
                        emptyView.setVisibility(View.VISIBLE);
                        userContainer.setVisibility(View.GONE);
                    }
                    if (dy > 0) //check for scroll down
                    {
                        // The end of the list is reached when the first visible index plus the
                        // visible child count equals the item count. For example, first visible 12
                        // with 8 children in a list of 20 gives 20, so the next page is requested.
                        if ((firstVisiblePosition + visibleItemCount) == totalItemCount
                                && totalItemCount != 0) // end of list reached
                        {
                            // isLoading stays true until onUsersLoaded handles a page with rows,
                            // so repeated scroll events at the end start only one request.
                            if (!isLoading) {
                                isLoading = true;
                                loadingUsers.setVisibility(View.VISIBLE);

                                // For example, with a totalCount of 45 the pages at offsets 0, 20
                                // and 40 load, and then an offset of 60 is greater than 45, so
                                // paging stops. An offset equal to totalCount still sends a
                                // request.
                                if (pageOffset > totalCount) {
                                    isLoading = false;
                                    loadingUsers.setVisibility(View.GONE);
                                    return;
                                }

                                if (listType == 14 || listType == 13 ||
                                        listType == 2 || listType == 0 || listType == 4 || listType == 5) {
                                    loadTask = new UserLoadTask(
                                            activity, hasMore, UserListFragment.this, listType,
                                            pageOffset, null, null)
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else if (listType == 1 || listType == 3) {
                                    // Types 1 and 3 keep paging within the chosen date range,
                                    // which onUsersLoaded may have moved forward to the first
                                    // action date.
                                    loadTask = new UserLoadTask(activity, hasMore,
                                            UserListFragment.this, listType, pageOffset,
                                            startDate, endDate).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        } else {
                            // Not at the end of the list, so the next-page indicator is hidden.
                            loadingUsers.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Unregisters the receiver added in onCreateView, then cancels the last load task with
     * interruption. Only a task whose status is RUNNING is cancelled, and a pending or finished
     * task is left alone.
     */
    @Override
    public void onDestroy() {
        // Also unregister the local receiver stuff
        if (activity != null && actionReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);
        }
        // And of course stop load tasks
        if (loadTask != null &&
                loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handles a page from UserLoadTask. It records hasMore and totalCount, moves pageOffset
     * forward by 20, and hides the loading views. An empty first page shows the empty message. A
     * page with rows either unblocks paging when it carries an error, or is built into profiles
     * and appended. Types 1 and 3 are reordered before building, and their start date may move
     * forward.
     */
    @Override
    public void onUsersLoaded(ArrayList<TempUsers> tempList,
                              ArrayList<PendingAction> pendingList,
                              boolean hasMore,
                              int type,
                              int totalCount,
                              String error,
                              int pageCount) {

        SQLiteDatabase db;
        DatabaseHelper dbHelper;
        dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext(),
                "ff_instagram_sqli",
                null,
                4);
        db = dbHelper.openWritableDatabase();

        this.hasMore = hasMore;
        // The offset grows on every call, including error pages and empty pages. After the first
        // page it goes from 0 to 20.
        pageOffset = pageOffset + 20;
        this.totalCount = totalCount;

        RelativeLayout loadingUsers = rootView.findViewById(R.id.loading_users);
        if (loadingUsers != null) loadingUsers.setVisibility(View.GONE);
        RelativeLayout loadingPanel = rootView.findViewById(R.id.loadingPanel);
        if (loadingPanel != null) {
            if (userContainer != null) {
                loadingPanel.setVisibility(View.GONE);
                userContainer.setVisibility(View.VISIBLE);
            }
        }

        // This returns before isLoading is reset. With no items the scroll listener's end-of-list
        // check cannot pass anyway.
        if (firstPage && (tempList == null || tempList.size() <= 0)) {
            emptyView.setText(emptyMessage);
            emptyView.setVisibility(View.VISIBLE);
            if (userContainer != null) {
                userContainer.setVisibility(View.GONE);
            }
            return;
        }

        if (tempList != null && tempList.size() > 0) {
            // An error page drops its rows but clears isLoading, so the next scroll to the end
            // asks again at the already advanced offset.
            if (error != null) {
                isLoading = false;
                return;
            }

            // If the range starts before the first recorded action, startDate moves to that date.
            // The change only affects later page requests.
            if (type == 3 || type == 1) {
                // Do not start before the first recorded action date
                FollowActionDao actionDao = new FollowActionDao(activity, db);
                String firstDate = actionDao.getFirstActionDate(currentUserId);
                if (firstDate != null) {
                    if (Objects.requireNonNull(AccountDrawer
                            .parseDateTime(startDate))
                            .before(AccountDrawer
                                    .parseDateTime(firstDate))) {
                        startDate = firstDate;
                    }
                }
            }

            // The empty message is set again from the type given in the callback, with the same
            // mapping as in onCreateView.
            switch (type) {
                // Non Fans
                case 0:
                    emptyMessage = activity.getString(R.string.ud_zero_nofans);
                    break;
                // Unfollowers
                case 1:
                    emptyMessage = activity.getString(R.string.ud_zero_unfollos);
                    break;
                // Fans
                case 2:
                    emptyMessage = activity.getString(R.string.ud_zero_fans);
                    break;
                // Follows
                case 3:
                    emptyMessage = activity.getString(R.string.ud_zero_follows);
                    break;
                // Mutual friends
                case 4:
                    emptyMessage = activity.getResources()
                            .getString(R.string.ud_zero_mutual_friends);
                    break;
                // Verified friends
                case 5:
                    emptyMessage = activity.getResources()
                            .getString(R.string.ud_zero_verified_followers);
                    break;
                default:
                    emptyMessage = "";
                    break;
            }

            // Size before appending, used as the start of the inserted range.
            final int oldCount = users.size();
            firstPage = false;
            // Get the users that follow us
            HashMap<Long, Boolean> followedBy =
                    AccountDrawer.mapFollowedBy(getContext(), currentUserId, tempList);
            // Get the status for which users we follow
            HashMap<Long, Boolean> followState =
                    AccountDrawer.mapFollowStatus(getContext(), currentUserId, tempList);
            // Get the whitelist values
            HashMap<Long, Integer> whitelistValues =
                    new AccountDrawer(getContext()).getWhitelistValueMap(currentUserId);
            int followAction = 0;

            // This value becomes the follow action of every profile in the page: 1 for types 2,
            // 3, 5, 13 and 14, and 0 for all other types, including 0, 1, 4, 8 and 9.
            if (type == 3 || type == 2 || type == 5) {
                followAction = 1;
            } else if (type == 8 || type == 9) {
                followAction = 0;
            } else if (type == 13 || type == 14) {
                followAction = 1;
            }

            ArrayList<TempUsers> previous = new ArrayList<>();
            ArrayList<TempUsers> afterList = new ArrayList<>();
            // Walks the rows from the last to the first, so both parts come out in reverse order.
            // For type 3, users who do not follow back go to the end, and for type 1, users who do
            // follow go to the end. For example, type 1 with rows [A, B, C] where only B follows
            // gives [C, A, B]. Unlike buildUserList, this needs followedBy to be non-null with an
            // entry for every row, because the Boolean is unboxed directly.
            if (type == 3 || type == 1) {
                // Move the users matching the follow relationship to the end of the list
                ArrayList<UserProfile> list;
                for (int i = tempList.size() - 1; i >= 0 ; i--) {
                    if ((type == 3 &&
                            !followedBy.get(Long.parseLong(tempList.get(i).getUserIdValue()))) ||
                            (type == 1 &&
                                    followedBy.get(Long.parseLong(tempList.get(i).getUserIdValue())))) {
                        afterList.add(tempList.get(i));
                    } else {
                        previous.add(tempList.get(i));
                    }
                }
                // Reorder the list
                previous.removeAll(afterList);
                previous.addAll(afterList);
                // The reordered rows are built with the same flags and maps as the unreordered
                // branch.
                list = buildUserList(previous, pendingList, followAction,
                        type, followedBy, followState, whitelistValues);
                users.addAll(list);
            } else {
                ArrayList<UserProfile> list = buildUserList(tempList, pendingList, followAction,
                        type, followedBy, followState, whitelistValues);
                users.addAll(list);
            }
            // buildUserList returns one profile per row and reordering keeps the count. So the
            // inserted range is the page size starting at the old list size.
            adapter.notifyItemRangeInserted(oldCount, tempList.size());
            isLoading = false;
        }
    }
}
