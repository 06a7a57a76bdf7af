/*
 * Pager adapter over a supplied fragment list with two fixed tab titles. It records the fragment
 * the pager last made primary, so callers can reach the page currently shown.
 */
package com.fenledex.vpn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fenledex.vpn.fragment.BaseListFragment;

import java.util.List;

public class TestFragmentAdapter extends FragmentPagerAdapter {
    /**
     * There are titles for positions 0 and 1 only. getPageTitle indexes this array by position, so
     * it assumes a list of at most two fragments.
     */
    private final String[] title = {"Faster server", "Free"};
    private BaseListFragment mCurrentFragment;
    List<? extends Fragment> mFragments;


    public TestFragmentAdapter(List<? extends Fragment> fragments, FragmentManager fm) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast needs every page to be a BaseListFragment. getCurrentFragment returns null
        // until the pager first calls this method.
        mCurrentFragment = (BaseListFragment) object;
    }

    public BaseListFragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
