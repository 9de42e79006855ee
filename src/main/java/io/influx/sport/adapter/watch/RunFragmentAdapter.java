/*
 * Supplies a ViewPager with one RunItemFragment per RunData entry, each given the shared User and
 * its own entry. getCount follows the list size. getItem builds a page's fragment on first request
 * and caches it by position. instantiateItem refreshes whatever fragment the FragmentManager hands
 * back, so a reused page shows the current list's entry.
 */
package io.influx.sport.adapter.watch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import io.influx.sport.activity.watch.RunItemFragment;
import io.influx.sport.db.model.RunData;
import io.influx.sport.db.model.User;

import java.util.ArrayList;
import java.util.List;

public class RunFragmentAdapter extends FragmentPagerAdapter {

    private User user;
    /**
     * Holds one slot per list entry, filled with null in the constructor so getItem can set by
     * index. A position beyond the list throws IndexOutOfBoundsException.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private List<RunData> dataList;

    public RunFragmentAdapter(FragmentManager fm, User user, List<RunData> dataList) {
        super(fm);
        this.user = user;
        this.dataList = dataList;
        if(dataList!=null) {
            for (int i = 0; i < dataList.size(); i++) {
                fragments.add(null);
            }
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never asks getItem for a slot in the empty
        // cache.
        return dataList!=null?dataList.size():0;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if(fragments.get(position)==null){
            fragment = new RunItemFragment();
            ((RunItemFragment)fragment).setUser(user);
            ((RunItemFragment)fragment).setRunData(dataList.get(position));
            fragments.set(position,fragment);
        }else fragment = fragments.get(position);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
            RunItemFragment fragment = (RunItemFragment) super.instantiateItem(container, position);
            // A page kept from an earlier adapter (found again by position) shows this list's day.
            fragment.setUser(user);
            fragment.setRunData(dataList.get(position));
            return fragment;
    }
}
