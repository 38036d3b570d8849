package com.obladex.hcmv2.adapter3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.o;

import java.util.ArrayList;
import java.util.List;

/**
 * Customised fragment pager adapter which provides the pages to a ViewPager.
 *
 */
public class TabPagerAdapter extends o {
    /**
     * addFragment appends to both lists together, so index i in each refers to the same page. f
     * never reads the titles and always returns null.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabPagerAdapter(i_2 fm) {
        super(fm);
    }

    @Override
    public Fragment t(int i) {
        return fragments.get(i);
    }

    @Override
    public int d() {
        return fragments.size();
    }

    @Override
    public CharSequence f(int position) {
        return null;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int e(Object object) {
        // -2 is the pager's "position none" value, so pages are always recreated
        return -2;
    }
}
