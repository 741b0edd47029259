/*
 * Shows a profile screen for one account. It reads the account id and screen name from its
 * arguments, starts a background username search, and fills the activity's profile header when the
 * result comes back through onUserInfoLoaded. Below the header, a Posts tab and a Stories tab
 * share a ViewPager that is kept in step both ways, and each page fragment gets both values as
 * arguments. The header views belong to the activity layout, so the activity must hold views with
 * those ids; the header is made visible here before the search finishes.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;

import dev.niekirk.com.instagram4android.requests.payload.InstagramSearchUsernameResult;
import dev.niekirk.com.instagram4android.requests.payload.InstagramUser;

import app.tasks.SearchUsernameTask;
import app.listeners.SearchResultListener;
import app.broadcast.AppUtils;

import java.lang.ref.WeakReference;

import today.unfollow.unfollowtools.R;

public class ProfileTabsFragment extends Fragment implements SearchResultListener {
    /**
     * Set in onAttach and again in onCreateView. onUserInfoLoaded uses it for the toasts, the
     * header view lookups and Glide.
     */
    private Activity activity;
    /**
     * Filled from the "target" and "extra" arguments in onCreateView, before the adapter that
     * copies both into each page is created.
     */
    private String accountId = null;
    private String screenName = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.whitelist_tablayout, container, false);

        // When getArguments() is null, both fields stay null and are passed on as null to the task and
        // the tab fragments.
        if (getArguments() != null) {
            accountId = getArguments().getString("target");
            screenName = getArguments().getString("extra");
        }

        activity = getActivity();

        // The task gets only a weak reference to the activity and reports back to this fragment as
        // its SearchResultListener. The serial executor runs it after any serial AsyncTask that is
        // already queued.
        new SearchUsernameTask(new WeakReference<>(activity), this, screenName).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        // This is looked up in the activity, not in view, because the header sits outside this
        // fragment's view.
        ConstraintLayout profile_container = activity.findViewById(R.id.profile_container);
        profile_container.setVisibility(View.VISIBLE);

        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        TabLayout.Tab posts = tabLayout.newTab();
        posts.setText(getString(R.string.posts));
        tabLayout.addTab(posts);
        TabLayout.Tab stories = tabLayout.newTab();
        stories.setText(getString(R.string.stories));
        tabLayout.addTab(stories);

        final ViewPager viewPager = view.findViewById(R.id.viewpager);
        // Created after both tabs are added, so the page count is 2.
        final ProfileTabsAdapter pagerAdapter = new ProfileTabsAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        return view;
    }

    @Override
    public void onUserInfoLoaded(InstagramSearchUsernameResult result) {
        // A null result and a result without a user both end in the same error toast, and the
        // header is left as it is.
        if (result == null) {
            Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            return;
        }

        InstagramUser user = result.getUser();
        if (user == null) {
            Toast.makeText(activity, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            return;
        }

        ImageView profile_picture = activity.findViewById(R.id.profile_picture);
        ImageView verified_icon = activity.findViewById(R.id.verified_icon);
        TextView media_count = activity.findViewById(R.id.media_count);
        TextView following_count = activity.findViewById(R.id.following_count);
        TextView follower_count = activity.findViewById(R.id.followers_count);
        TextView bio = activity.findViewById(R.id.bio);

        // Glide is started only while the activity exists and is not finishing. The badge, counts
        // and bio below are still set either way.
        if (activity != null && !activity.isFinishing()) {
            RequestBuilder<Drawable> profileImageRequestBuilder = Glide.with(activity)
                    .load(user.getProfile_pic_url());
            profileImageRequestBuilder.apply(RequestOptions.circleCropTransform());
            profileImageRequestBuilder.into(profile_picture);
        }

        // Verified accounts show the badge. Otherwise GONE removes it from the layout instead of
        // leaving an empty gap.
        if (user.is_verified()) {
            verified_icon.setVisibility(View.VISIBLE);
        } else {
            verified_icon.setVisibility(View.GONE);
        }

        // Counts go through AppUtils.formatCount before display; the biography is shown as
        // returned.
        media_count.setText(AppUtils.formatCount(user.getMedia_count()));
        following_count.setText(AppUtils.formatCount(user.getFollowing_count()));
        follower_count.setText(AppUtils.formatCount(user.getFollower_count()));
        bio.setText(user.getBiography());

    }

    /**
     * A fixed two-page adapter in which only the current page is resumed and the others stay at
     * started.
     */
    private class ProfileTabsAdapter extends FragmentPagerAdapter {
        int pageCount;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Both pages receive the same two keys, "account_id" and "screen_name". The plain form
            // and the ProfileTabsFragment.this form read the same outer fields.
            Bundle args = new Bundle();
            if (position == 0) {
                AccountPostsFragment tabFragment = new AccountPostsFragment();
                args.putString("account_id", accountId);
                args.putString("screen_name", screenName);
                tabFragment.setArguments(args);
                return tabFragment;
            } else {
                AccountStoriesFragment tabFragment = new AccountStoriesFragment();
                args.putString("account_id", ProfileTabsFragment.this.accountId);
                args.putString("screen_name", ProfileTabsFragment.this.screenName);
                tabFragment.setArguments(args);
                return tabFragment;
            }
        }

        private ProfileTabsAdapter(FragmentManager fm, int pageCount) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pageCount = pageCount;
        }
    }
}
