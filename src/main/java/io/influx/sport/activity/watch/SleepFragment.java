/*
 * Sleep tab that shows six label/value pairs in a grid and lets the day and week buttons swap in
 * different value sets. The inflated view is cached across onCreateView calls, and setDate
 * rebuilds the grid adapter each time it is called.
 */
package io.influx.sport.activity.watch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import io.influx.sport.R;
import io.influx.sport.adapter.watch.SleepFragmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 睡眠Fragment
 *
 */

public class SleepFragment extends Fragment implements View.OnClickListener {

    private SleepFragmentAdapter mAdapter;
    private List<String> mList = new ArrayList<>();
    View view;
    TextView titleTv, downTv;
    RadioButton daySleepBt, weekSleepBt, monthSleepBt;
    GridView gridview;
    ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused. If it is still attached to a previous parent
        // it is removed first, since a view that already has a parent cannot be added to a new
        // container.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sleep, null);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        addFragment();
        // Initial values fill the grid before the buttons are wired up.
        String[] Content = new String[]{"1","2","2","2","2","2"};
        setDate(Content);
        init();
        return view;
    }

    private void init() {
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        titleTv.setText("晚");
        daySleepBt = (RadioButton) view.findViewById(R.id.day_sleep_bt);
        weekSleepBt = (RadioButton) view.findViewById(R.id.week_sleep_bt);
        monthSleepBt = (RadioButton) view.findViewById(R.id.month_sleep_bt);
        downTv = (TextView) view.findViewById(R.id.sleep_down_tv);
        downTv.setOnClickListener(this);
        daySleepBt.setOnClickListener(this);
        weekSleepBt.setOnClickListener(this);
        monthSleepBt.setOnClickListener(this);
    }

    private void addFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Only the day and week buttons change the grid; the month button and the down text fall
        // through to default and do nothing.
        switch (view.getId()) {
            case R.id.day_sleep_bt:
                String[] dayString = {"10公里", "1.34公里", "1.34公里", "63千卡", "63千卡", "63千卡", "1.34公里", "1.34公里", "1.34公里"};
                setDate(dayString);
                break;
            case R.id.week_sleep_bt:
                String[] weekString = {"1公里", "1.34公里", "1.34公里", "63千卡", "63千卡", "63千卡", "1.34公里", "1.34公里", "1.34公里"};
                setDate(weekString);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one grid cell per label, pairing text1[i] with date[i], so date needs at least six
     * entries. Extra entries are ignored, such as the last three of the nine-item day and week
     * arrays.
     */
    public void setDate(String[] date) {
        String[] text1 = {"a", "b", "c", "g", "h", "i"};
        String[] text2 = date;
        gridview = (GridView) view.findViewById(R.id.sleep_gridview);
        ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < text1.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("itemtext1", text1[i]);
            map.put("itemtext2", text2[i]);
            item.add(map);
        }
        // A new SimpleAdapter is created on every call, binding itemtext1 and itemtext2 to tv1 and
        // tv2 in item_run.
        SimpleAdapter saItems = new SimpleAdapter(getActivity().getApplicationContext(),
                item, R.layout.item_run, new String[]{"itemtext1", "itemtext2"},
                new int[]{R.id.tv1, R.id.tv2});
        gridview.setAdapter(saItems);
    }
}
