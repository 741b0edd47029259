/*
 * Shows two tabs, Posts and Stories, over a ViewPager, and keeps the two in step both ways. A
 * swipe in the pager moves the tab indicator through the page-change listener, and a tap on a tab
 * moves the pager through the tab-selected listener. The pages come from a private
 * FragmentPagerAdapter that builds a PostsFragment for page 0 and a StoriesFragment for any other
 * page.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import today.unfollow.unfollowtools.R;

public class PostsStoriesTabsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.whitelist_tablayout, container,false);

        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        TabLayout.Tab posts = tabLayout.newTab();
        posts.setText(getString(R.string.posts));
        tabLayout.addTab(posts);
        TabLayout.Tab stories = tabLayout.newTab();
        stories.setText(getString(R.string.stories));
        tabLayout.addTab(stories);

        final ViewPager viewPager = view.findViewById(R.id.viewpager);
        // Both tabs are added first, so getTabCount() returns 2 here and that becomes the
        // adapter's page count. The child fragment manager ties the pages to this fragment's
        // lifecycle.
        final PostsStoriesAdapter pagerAdapter = new PostsStoriesAdapter(getChildFragmentManager(), tabLayout.getTabCount());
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

    /**
     * The page count is fixed when the adapter is built. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
     * lets only the visible page reach the resumed state, while the others stop at started.
     */
    private class PostsStoriesAdapter extends FragmentPagerAdapter {
        int pageCount;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gets the stories page; with a count of 2, that is only
            // position 1.
            if (position == 0){
                return new PostsFragment();
            } else {
                return new StoriesFragment();
            }
        }

        private PostsStoriesAdapter(FragmentManager fm, int pageCount) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pageCount = pageCount;
        }
    }
}
