/*
 * Shows two tabs, titled from wl_btn and bl_btn, over a ViewPager. Each page is a
 * UserListFragment, and the pages differ only in the action type they are given. A swipe moves the
 * tab indicator through the page-change listener, and a tap moves the pager through the
 * tab-selected listener.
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

import app.broadcast.AppUtils;

import today.unfollow.unfollowtools.R;

public class WhitelistTabsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.whitelist_tablayout, container,false);

        final TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        TabLayout.Tab wl    = tabLayout.newTab();
        wl.setText(getString(R.string.wl_btn));
        tabLayout.addTab(wl);
        TabLayout.Tab bl    = tabLayout.newTab();
        bl.setText(getString(R.string.bl_btn));
        tabLayout.addTab(bl);

        final ViewPager viewPager = view.findViewById(R.id.viewpager);
        // Both tabs are added before this line, so the adapter's fixed page count is 2.
        final WhitelistPagerAdapter pagerAdapter = new WhitelistPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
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
     * Only the visible page is resumed; the other stays at started. The page count is set once in
     * the constructor.
     */
    private class WhitelistPagerAdapter extends FragmentPagerAdapter {
        int pageCount;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new UserListFragment. The pages differ only in the int stored
            // under AppUtils.ACTION_TYPE_KEY: 8 for position 0 and 9 for any other position.
            Bundle args = new Bundle();
            UserListFragment tabFragment = new UserListFragment();

            if (position == 0){
                args.putInt(AppUtils.ACTION_TYPE_KEY, 8);
                tabFragment.setArguments(args);

            } else {
                args.putInt(AppUtils.ACTION_TYPE_KEY, 9);
                tabFragment.setArguments(args);
            }
            return tabFragment;
        }

        private WhitelistPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pageCount = pageCount;
        }
    }
}
