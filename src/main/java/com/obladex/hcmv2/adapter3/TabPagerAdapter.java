package com.obladex.hcmv2.adapter3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Customised fragment pager adapter which provides the pages to a ViewPager.
 *
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * addFragment appends to both lists together, so index i in each refers to the same page. getPageTitle
     * never reads the titles and always returns null.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is the pager's "position none" value, so pages are always recreated
        return -2;
    }
}
