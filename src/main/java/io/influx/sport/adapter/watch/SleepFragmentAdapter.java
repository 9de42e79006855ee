/*
 * Supplies a ViewPager with one SleepItemFragment per page, where each page receives its own list
 * of RunData records and the shared User. getItem creates a page's fragment on first use and keeps
 * it in a position-indexed cache. instantiateItem returns the fragment the base class finds or
 * creates, without setting its data again.
 */
package io.influx.sport.adapter.watch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import io.influx.sport.activity.watch.SleepItemFragment;
import io.influx.sport.db.model.RunData;
import io.influx.sport.db.model.User;

import java.util.ArrayList;
import java.util.List;

public class SleepFragmentAdapter extends FragmentPagerAdapter {

    private User user;
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * The outer list has one entry per page; each inner list is passed whole to that page's
     * fragment.
     */
    private List<List<RunData>> pageViewDataList;

    public SleepFragmentAdapter(FragmentManager fm, User user, List<List<RunData>> pageViewDataList) {
        super(fm);
        this.user = user;
        this.pageViewDataList = pageViewDataList;
        // A null outer list leaves the cache empty, matching the zero count from getCount.
        if(pageViewDataList!=null) {
            for (List<RunData> data : pageViewDataList) {
                fragments.add(null);
            }
        }
    }

    @Override
    public int getCount() {
        return pageViewDataList!=null?pageViewDataList.size():0;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if(fragments.get(position)==null){
            fragment = new SleepItemFragment();
            ((SleepItemFragment)fragment).setUser(user);
            ((SleepItemFragment)fragment).setRunDatas(pageViewDataList.get(position));
            fragments.set(position,fragment);
        }else fragment = fragments.get(position);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SleepItemFragment fragment = (SleepItemFragment) super.instantiateItem(container, position);
        return fragment;
    }
}
