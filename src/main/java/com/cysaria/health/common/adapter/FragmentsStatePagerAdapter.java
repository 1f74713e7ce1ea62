/*
 * Feeds a ViewPager from two parallel arrays: the page at position i shows mFragments[i] and takes
 * its tab title from mTitles[i]. The page count comes only from the fragment array, so the titles
 * array must be at least as long or getPageTitle throws at the higher positions.
 */
package com.cysaria.health.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * 以标题数组和 Fragment 数组(按下标一一对应)构造的 ViewPager 适配器
 */
public class FragmentsStatePagerAdapter extends FragmentStatePagerAdapter {

    private final String[] mTitles;
    private final Fragment[] mFragments;

    public FragmentsStatePagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        super(fm);
        this.mTitles = titles;
        this.mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
