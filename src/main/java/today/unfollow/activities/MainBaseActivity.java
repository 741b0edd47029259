/*
 * The main screen. It first checks for a stored current account with a profile row; without one it
 * clears the login and goes to SocialConnectionActivity. Otherwise it sets up the toolbar, the
 * drawer and the navigation, and registers a global UpdateInfoReceiver and a local receiver for
 * refresh-done and two-factor prompts. It then shows the screen that the intent extras or the
 * default setting ask for. showView maps drawer items to fragments in main_app_container.
 * onRefreshDone redraws the drawer and recreates the shown fragment's view, and onDestroy
 * unregisters the receivers that onCreate registered.
 */
package today.unfollow.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;

import account.drawer.AccountDrawer;
import account.drawer.AccountSession;
import app.broadcast.AppRater;
import app.broadcast.AppUtils;
import app.broadcast.ConsentManager;
import app.fragments.AboutFragment;
import app.fragments.ActionLogsFragment;
import app.fragments.PostsStoriesTabsFragment;
import app.fragments.SettingsFragment;
import app.fragments.StatsFragment;
import app.fragments.UserListFragment;
import app.fragments.UserSearchFragment;
import app.fragments.WhitelistTabsFragment;
import dev.niekirk.com.instagram4android.LoginProgressListener;
import today.unfollow.services.RefreshService;
import today.unfollow.services.UpdateInfoReceiver;
import today.unfollow.sqli.twitter.DatabaseHelper;
import today.unfollow.sqli.twitter.FfLogDao;
import today.unfollow.sqli.twitter.UserFfDao;
import today.unfollow.unfollowtools.R;

/**
 * The launcher: a toolbar, the drawer that AccountDrawer fills, and the screens of the current
 * account in main_app_container.
 */
public class MainBaseActivity extends AppCompatActivity implements LoginProgressListener {
    /** No purchase code exists, so this stays false. */
    public static boolean adsFree = false;
    /** The drawer's toggle: true while the account list is showing. */
    public static boolean accountListShown = false;
    /** Positions of the DEFAULT_VIEW_KEY spinner in SettingsFragment. */
    private static final int[] DEFAULT_VIEWS = {R.id.nav_home, R.id.nav_no_follow_back,
            R.id.nav_unfollow, R.id.nav_fan, R.id.nav_follow, R.id.nav_mutual_friends};
    /**
     * Set in onCreate; showView closes it after each choice.
     */
    private DrawerLayout drawerLayout;
    /** Set when a new-unfollowers notification switches the account: the list opens after the switch. */
    private boolean showUnfollowers;
    /**
     * Null when onCreate returned early; onDestroy uses that to tell whether the receivers were
     * registered.
     */
    private UpdateInfoReceiver updateInfoReceiver;
    /**
     * Registered through LocalBroadcastManager, so only broadcasts from inside this app's process
     * reach it.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppUtils.REFRESH_DONE_KEY.equals(intent.getAction())) {
                // null means no error toast is shown.
                onRefreshDone(null);
            } else {
                // Only two actions are in the filter, so any other one is PROMPT_TWO_FA_KEY. It
                // opens SocialConnectionActivity with two_fa_prompt set, for the shared client's
                // username.
                Intent prompt = new Intent(context, SocialConnectionActivity.class);
                prompt.putExtra("two_fa_prompt", true);
                prompt.putExtra("username", SocialConnectionActivity.instagramClient.getUsername());
                startActivity(prompt);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getCurrentUserId();
        // This is the same shared database the tasks open.
        SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext(), "ff_instagram_sqli", null, 4).openWritableDatabase();
        // The drawer reads the stored owner without a check, so without one the login comes first.
        if (userId.isEmpty() || new UserFfDao(this, db).getUser(userId) == null) {
            AccountSession.clearLoginState(this);
            startActivity(new Intent(this, SocialConnectionActivity.class));
            // finish() leaves no main screen behind the login screen.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle puts the drawer button in the toolbar, and syncState sets its icon to the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(item -> {
            showView(item.getItemId());
            return true;
        });
        navigationView.getHeaderView(0).findViewById(R.id.change_owner_click)
                .setOnClickListener(v -> AccountDrawer.buildAccountMenu(this));
        // The flag is static and outlives activities, so it is reset before the drawer is drawn.
        accountListShown = false;
        AccountDrawer.refreshDrawer(this);

        // AccountRefresher sends refreshAction with sendBroadcast, so this one is global.
        updateInfoReceiver = new UpdateInfoReceiver(this);
        IntentFilter filter = new IntentFilter(UpdateInfoReceiver.refreshAction);
        // On API 33 and up, RECEIVER_NOT_EXPORTED accepts only this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(updateInfoReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateInfoReceiver, filter);
        }
        IntentFilter localFilter = new IntentFilter(AppUtils.REFRESH_DONE_KEY);
        // Both actions go to localReceiver, which tells them apart by action.
        localFilter.addAction(AppUtils.PROMPT_TWO_FA_KEY);
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, localFilter);

        // This block runs only on a fresh start. After recreation the fragment manager restores
        // the shown screen, and the refresh, the rater and the consent request are not repeated.
        if (savedInstanceState == null) {
            // showExtras returns false when the intent asks for nothing, and then the default
            // screen is shown.
            if (!showExtras(getIntent())) {
                showDefaultView();
            }
            // LoginService starts no refresh, so a new account gets its first one here.
            if (new FfLogDao(this, db).getFfLog(userId) == null) {
                startRefresh(userId);
            }
            AppRater.maybeShowRater(this);
            if (!adsFree) {
                new ConsentManager().requestConsent(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent. When it carries no extras, the
        // shown screen stays.
        setIntent(intent);
        showExtras(intent);
    }

    /**
     * Shows what an account switch or a tapped notification asks for. A notification of another
     * account switches to it first; the switch comes back here with changeUser.
     */
    private boolean showExtras(Intent intent) {
        if (intent.getStringExtra("changeUser") != null) {
            // The drawer is redrawn for the new account. showUnfollowers, set before the switch,
            // picks the screen and is then cleared.
            accountListShown = false;
            AccountDrawer.refreshDrawer(this);
            if (showUnfollowers) {
                showView(R.id.nav_unfollow);
            } else {
                showDefaultView();
            }
            showUnfollowers = false;
            return true;
        }
        String unfollowersId = intent.getStringExtra("notificationUnfollowers");
        // notificationUnfollowers wins when both extras are present.
        String id = unfollowersId != null ? unfollowersId : intent.getStringExtra("notificationRefresh");
        if (id == null) {
            return false;
        }
        // A notification for another account switches to it and comes back later through
        // changeUser. For the current account the screen opens at once.
        if (!id.equals(getCurrentUserId())) {
            showUnfollowers = unfollowersId != null;
            AccountSession.switchUser(this, id);
        } else if (unfollowersId != null) {
            showView(R.id.nav_unfollow);
        } else {
            showDefaultView();
        }
        return true;
    }

    private void showDefaultView() {
        // The saved spinner position indexes DEFAULT_VIEWS. The default 1 opens
        // nav_no_follow_back, and position 0 would open the home timeline.
        showView(DEFAULT_VIEWS[getSharedPreferences(AccountSession.prefsName, MODE_PRIVATE).getInt(AppUtils.DEFAULT_VIEW_KEY, 1)]);
    }

    private void showView(int itemId) {
        Fragment fragment;
        int title;
        // List types 0 to 5 go to UserListFragment under ACTION_TYPE_KEY, the same numbers
        // UserLoadTask takes; 5 is the verified list.
        switch (itemId) {
            case R.id.nav_home: fragment = new PostsStoriesTabsFragment(); title = R.string.home_timeline; break;
            case R.id.nav_no_follow_back: fragment = listFragment(0); title = R.string.nav_title_not_following_back; break;
            case R.id.nav_unfollow: fragment = listFragment(1); title = R.string.nav_title_unfollowers; break;
            case R.id.nav_fan: fragment = listFragment(2); title = R.string.nav_title_fans; break;
            case R.id.nav_follow: fragment = listFragment(3); title = R.string.nav_title_followers; break;
            case R.id.nav_mutual_friends: fragment = listFragment(4); title = R.string.nav_title_mutual_friends; break;
            case R.id.nav_verified: fragment = listFragment(5); title = R.string.nav_title_verified; break;
            case R.id.nav_whitelist: fragment = new WhitelistTabsFragment(); title = R.string.nav_title_whitelist; break;
            case R.id.nav_search: fragment = new UserSearchFragment(); title = R.string.nav_title_search; break;
            case R.id.nav_stats: fragment = new StatsFragment(); title = R.string.nav_title_stats; break;
            case R.id.nav_action_logs: fragment = new ActionLogsFragment(); title = R.string.nav_title_action_logs; break;
            case R.id.nav_settings: fragment = new SettingsFragment(); title = R.string.nav_title_settings; break;
            case R.id.nav_about: fragment = new AboutFragment(); title = R.string.nav_title_about; break;
            // A refresh replaces no fragment and sets no title; it only starts the service and
            // closes the drawer.
            case R.id.nav_refresh:
                startRefresh(getCurrentUserId());
                drawerLayout.closeDrawer(GravityCompat.START);
                return;
            // An unknown id leaves the screen and the drawer as they are.
            default: return;
        }
        // replace removes the previous screen, and with no back stack entry, Back does not return
        // to it.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_app_container, fragment).commit();
        setTitle(title);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private static Fragment listFragment(int listType) {
        Bundle args = new Bundle();
        args.putInt(AppUtils.ACTION_TYPE_KEY, listType);
        Fragment fragment = new UserListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** RefreshService calls startForeground, so it is started as a foreground service. */
    private void startRefresh(String userId) {
        Intent intent = new Intent(this, RefreshService.class);
        intent.putExtra("userId", userId);
        // On API 26 and up, a service started this way must call startForeground soon after it
        // starts.
        ContextCompat.startForegroundService(this, intent);
    }

    private String getCurrentUserId() {
        return getSharedPreferences(AccountSession.prefsName, MODE_PRIVATE).getString("current_user_id", "");
    }

    /**
     * Called when a refresh ends, with its error message or null: the drawer counts and the
     * shown screen are read again.
     */
    public void onRefreshDone(String errorMessage) {
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
        accountListShown = false;
        AccountDrawer.refreshDrawer(this);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_app_container);
        if (fragment != null) {
            // Detaching and then attaching at once destroys and rebuilds the fragment's view, so
            // it reloads from the refreshed data. AllowingStateLoss lets this run even when the
            // broadcast arrives after onSaveInstanceState.
            getSupportFragmentManager().beginTransaction().detach(fragment).commitNowAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onLoginProgress(int progress) {
    }

    @Override
    protected void onDestroy() {
        // The field is null exactly when onCreate left early and neither receiver was registered,
        // so nothing is unregistered then.
        if (updateInfoReceiver != null) {
            unregisterReceiver(updateInfoReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        }
        super.onDestroy();
    }
}
