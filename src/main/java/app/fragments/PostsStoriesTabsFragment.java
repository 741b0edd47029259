package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import today.unfollow.unfollowtools.R;

/**
 * Two tabs, posts and stories, paged by a ViewPager inside the whitelist_tablayout layout.
 */
public class PostsStoriesTabsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View x =  inflater.inflate(R.layout.whitelist_tablayout, container,false);

        final TabLayout tabLayout = x.findViewById(R.id.tabLayout);
        TabLayout.Tab posts = tabLayout.A();
        posts.r(f0(R.string.posts));
        tabLayout.e(posts);
        TabLayout.Tab stories = tabLayout.A();
        stories.r(f0(R.string.stories));
        tabLayout.e(stories);

        final ViewPager viewPager = x.findViewById(R.id.viewpager);
        // The page count equals the tabs added above, so the tab order must match the adapter's
        // position mapping.
        final PostsStoriesAdapter userTypePA = new PostsStoriesAdapter(L(), tabLayout.getTabCount());
        viewPager.setAdapter(userTypePA);
        // Swipes update the selected tab, and the listener below moves the pager when a tab is
        // tapped.
        viewPager.c(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.d(new TabLayout.OnTabSelectedListener() {
            @Override
            public void b(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.g());
            }
            @Override
             public void a(TabLayout.Tab tab) {
            }
            @Override
            public void c(TabLayout.Tab tab) {
            }
        });

        return x;
    }

    private class PostsStoriesAdapter extends p {
        int pageCount;

        @Override
        public int e() {
            return pageCount;
        }

        @Override
        public Fragment v(int position) {
            // Position 0 is posts and any other position is stories. Neither page gets arguments.
            if (position == 0){
                return new PostsFragment();
            } else {
                return new StoriesFragment();
            }
        }

        private PostsStoriesAdapter(FragmentManager fm, int pageCount) {
            super(fm, 1);
            this.pageCount = pageCount;
        }
    }
}
