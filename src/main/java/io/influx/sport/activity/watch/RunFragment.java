/*
 * Builds a running-statistics screen with a share icon, a sliding drawer and a nine-cell grid.
 * onCreateView inflates the layout once and reuses it. init binds the widgets and sends their
 * clicks to onClick, and setDate then fills the grid with fixed sample values. All clicks go
 * through onClick, which opens the share screen or closes the drawer. setDate finds the grid
 * through the cached root view, so it only works after onCreateView has assigned that view.
 */
package io.influx.sport.activity.watch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import io.influx.library.swap.SwapHandle;
import io.influx.sport.R;
import io.influx.sport.adapter.watch.RunFragmentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RunFragment extends Fragment implements View.OnClickListener {

    private List<String> mList = new ArrayList<>();

    private RunFragmentAdapter mAdapter;
    ViewPager mViewPager;
    ImageView shareIv;
    TextView downBt;
    SlidingDrawer drawer;

    RadioButton dayRunBt;
    RadioButton weekRunBt;
    RadioButton monthRunBt;

    SimpleAdapter saItems;
    GridView gridview;
    ArrayList<HashMap<String, Object>> item;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated only the first time and
     * reused when the fragment's view is recreated.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view == null)
            view = inflater.inflate(R.layout.fragment_run, null);
        // A reused view may still be attached to the container from the previous creation.
        // Detaching it avoids the IllegalStateException Android throws when a child that already
        // has a parent is added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        init();
        addFragment();
        setDate(new String[]{"10公里", "1.34公里", "1.34公里", "63千卡",
                "63千卡", "63千卡", "1.34公里", "1.34公里", "1.34公里"});
        return view;
    }

    private void init(){
        shareIv = (ImageView) view.findViewById(R.id.share_iv);
        shareIv.setOnClickListener(this);
        drawer=(SlidingDrawer)view.findViewById(R.id.drawer);
        downBt=(TextView)view.findViewById(R.id.down_tv);
        dayRunBt=(RadioButton)view.findViewById(R.id.day_run_bt);
        weekRunBt=(RadioButton)view.findViewById(R.id.week_run_bt);
        monthRunBt=(RadioButton)view.findViewById(R.id.month_run_bt);

        dayRunBt.setOnClickListener(this);
        weekRunBt.setOnClickListener(this);
        monthRunBt.setOnClickListener(this);
        downBt.setOnClickListener(this);
    }

    private void addFragment(){

    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // The parameter shadows the view field, so the id here comes from the clicked widget, not
        // from the fragment's root.
        switch (view.getId()){
            case R.id.share_iv :
                SwapHandle.startActivity(getActivity().getApplicationContext(),ShareActivity.class);
                break;
            case R.id.down_tv :
                drawer.animateClose();
                break;
        }
    }

    /**
     * Pairs each of the nine fixed labels with the value at the same index in date, then builds a
     * new adapter for the grid. date must hold at least nine entries or indexing throws
     * ArrayIndexOutOfBoundsException; extra entries are ignored. Each call replaces item and
     * saItems with new objects.
     */
    public void setDate(String[] date){
        String[] text1 = { "日均里程","日均步数","日均消耗","日均行走里程","日均行走时长",
        "日均行走消耗","日均跑步里程","日均跑步时长","日均跑步消耗"};
        String[] text2 = date;
        // 生成动态数组，并且转入数据
        item = new ArrayList<HashMap<String, Object>>();
        gridview=(GridView) view.findViewById(R.id.run_gridview);

        for (int i = 0; i < text1.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // These keys must match the from-array given to SimpleAdapter below, which shows
            // itemtext1 in tv1 and itemtext2 in tv2 of item_run.
            map.put("itemtext1", text1[i]);
            map.put("itemtext2", text2[i]);
            item.add(map);
        }
        // 生成适配器的Item和动态数组对应的元素
        saItems = new SimpleAdapter(getActivity().getApplicationContext(),item,
                // 数据源
                R.layout.item_run,// ListItem的XML布局实现
                new String[] { "itemtext1", "itemtext2" },
                new int[] { R.id.tv1, R.id.tv2 });
        // 添加并且显示
        gridview.setAdapter(saItems);

    }
}
