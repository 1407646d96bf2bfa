/*
 * Gives each page the fragment at the same index, and gives each page title from the titles list
 * at that index for a TabLayout to use as tab labels. The page count comes from fragments only, so
 * titles needs at least as many entries, or getPageTitle throws.
 */
package com.lanvitix.echo.echo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的 Fragment 分页适配器，配合 TabLayout 使用
 */
public class TabFragmentAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<Fragment> fragments;

    public TabFragmentAdapter(List<String> titles, List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
