/*
 * Shows watch sleep records that RunDataService loads with type "2", using a ViewPager of per-day
 * pages and a slide-up panel with a bar chart. fillPageViewData groups the records by day, sorts
 * the groups and hands them to SleepFragmentAdapter. fillDetailData turns day, week or month
 * analyses into RunRectItems for RunRectView. Both methods share sourceRunDataList, which
 * refreshData loads only when it is null or empty. The selections in pvPosition and dvPosition
 * survive refills. The radio group sets groupType before refilling the chart, and the two flags
 * animate the panel: the chart is filled after the panel slides in, and the pager after it slides
 * out.
 */
package io.influx.sport.activity.watch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.sport.R;
import io.influx.sport.adapter.watch.SleepFragmentAdapter;
import io.influx.sport.custom.gridView.FixedHeightGridView;
import io.influx.sport.custom.runrect.IdComparator;
import io.influx.sport.custom.runrect.Rbg;
import io.influx.sport.custom.runrect.RunRectBean;
import io.influx.sport.custom.runrect.RunRectItem;
import io.influx.sport.custom.runrect.RunRectView;
import io.influx.sport.custom.runrect.listener.OnItemSelectedListener;
import io.influx.sport.db.model.RunData;
import io.influx.sport.db.model.RunDataListTimeComparator;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.RunDataService;
import io.influx.sport.db.service.UserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepFragment2 extends Fragment{
	
	/**
	 * Cached root view: it is inflated once, and later onCreateView calls reuse it together with
	 * every view field bound from it.
	 */
	private View view;
	private TextView titleView;
	private ViewPager viewpager;
	private RelativeLayout dragLayout;
	private TextView upFlagIv;
	private TextView downFlagIv;
	
	private RadioGroup bottomGroup;
	private RadioButton bottomWeek;
	private RadioButton bottomDay;
	private RadioButton bottomMonth;
	
	private RunRectView rectView;
	private FixedHeightGridView gridView;
	
	private TextView tvNum1_1_1;
	private TextView tvNum1_2_2;
	private TextView tvNum1_3_3;
	
	private TextView tvNum2_1_1;
	private TextView tvNum2_2_2;
	private TextView tvNum2_3_3;
	
	private TextView tvNum1_1;
	private TextView tvNum1_2;
	private TextView tvNum1_3;
	
	private TextView tvNum2_1;
	private TextView tvNum2_2;
	private TextView tvNum2_3;
	
	private User user;
	private RunDataService runDataService = new RunDataService();
	private UserService userService = new UserService();
	private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
	
	private List<RunRectItem> runRectitems;
	private RunRectBean runRectBean;
	
	/**
	 * -1 means nothing has been selected yet, so the first fill picks the last index; later fills
	 * restore the position the user chose.
	 */
	private int pvPosition = -1;
	private int dvPosition = -1;
	
	private List<RunData> sourceRunDataList;
	/**
	 * Day groups in the order set by RunDataListTimeComparator.TYPE_DAY; a page index is an index
	 * into this list.
	 */
	private List<List<RunData>> pageViewDataList;
	
	//0:按天分析type=2的数据，1:按周分析，2:按月分析
	private int groupType = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflation and binding happen only on the first call; the listener setup below runs every
		// time and replaces the earlier listeners on the same views.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_sleep2, null);
			titleView=(TextView)view.findViewById(R.id.fragment_sleep_title);
			viewpager=(ViewPager)view.findViewById(R.id.fragment_sleep_viewpager);
			dragLayout=(RelativeLayout)view.findViewById(R.id.fragment_sleep_drag_layout);
			upFlagIv = (TextView)view.findViewById(R.id.fragment_sleep_flag_iv);
			downFlagIv = (TextView)view.findViewById(R.id.fragment_sleep_drag_layout_flag_iv);
			
			bottomGroup = (RadioGroup)view.findViewById(R.id.fragment_sleep_drag_bottom_group);
			bottomWeek = (RadioButton)view.findViewById(R.id.fragment_sleep_drag_bottom_week);
			bottomDay = (RadioButton)view.findViewById(R.id.fragment_sleep_drag_bottom_day);
			bottomMonth = (RadioButton)view.findViewById(R.id.fragment_sleep_drag_bottom_month);
			rectView = (RunRectView)view.findViewById(R.id.fragment_sleep_drag_content_layout_rect);
			gridView = (FixedHeightGridView)view.findViewById(R.id.fragment_sleep_drag_content_layout_grid);
			
			tvNum1_1_1 = (TextView)view.findViewById(R.id.sleep2_num1_1_1);
			tvNum1_2_2 = (TextView)view.findViewById(R.id.sleep2_num1_2_2);
			tvNum1_3_3 = (TextView)view.findViewById(R.id.sleep2_num1_3_3);
			
			tvNum2_1_1 = (TextView)view.findViewById(R.id.sleep2_num2_1_1);
			tvNum2_2_2 = (TextView)view.findViewById(R.id.sleep2_num2_2_2);
			tvNum2_3_3 = (TextView)view.findViewById(R.id.sleep2_num2_3_3);
			
			tvNum1_1 = (TextView)view.findViewById(R.id.sleep2_num1_1);
			tvNum1_2 = (TextView)view.findViewById(R.id.sleep2_num1_2);
			tvNum1_3 = (TextView)view.findViewById(R.id.sleep2_num1_3);
			
			tvNum2_1 = (TextView)view.findViewById(R.id.sleep2_num2_1);
			tvNum2_2 = (TextView)view.findViewById(R.id.sleep2_num2_2);
			tvNum2_3 = (TextView)view.findViewById(R.id.sleep2_num2_3);
		}
		
		// The panel starts hidden each time the view is created; it is shown only by the up flag.
		dragLayout.setVisibility(View.INVISIBLE);
		// The user is re-read on each creation and passed to every SleepFragmentAdapter built
		// below.
		user = userService.get();
		
		bottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// groupType must be set before fillDetailData, which branches on it. Week and
				// month both pass 1 to changeDayWeekMonth, because that method only tells day
				// labels apart from averaged labels.
				switch(checkedId){
					case R.id.fragment_sleep_drag_bottom_week:{
						groupType = 1;
						fillDetailData();
						changeDayWeekMonth(1);
						break;
					}
					case R.id.fragment_sleep_drag_bottom_day:{
						groupType = 0;
						fillDetailData();
						changeDayWeekMonth(0);
						break;
					}
					
					case R.id.fragment_sleep_drag_bottom_month:{
						groupType = 2;
						fillDetailData();
						changeDayWeekMonth(1);
						break;
					}
				}
			}
		});
		
		upFlagIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationSet animationSet = new AnimationSet(true);
		    	// The panel moves from one of its own heights below its place (Y 1) up to its
		    	// place (Y 0); it is made visible first so the slide can be seen.
		    	TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
		    			Animation.RELATIVE_TO_SELF, 1, 
		    			Animation.RELATIVE_TO_SELF, 0);
		    	animationSet.setDuration(500);
		    	animationSet.addAnimation(ta);
		    	dragLayout.setVisibility(View.VISIBLE);
		    	animationSet.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The chart is filled only after the slide ends, so the build never runs
						// while the panel is moving.
						fillDetailData();
					}
				});
		    	dragLayout.startAnimation(animationSet);
			}
		});
		
		downFlagIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationSet animationSet = new AnimationSet(true);
		    	// The panel moves down by one of its own heights. The set does not keep its end
		    	// state, so the panel is set GONE at the end to stop it reappearing at its start
		    	// position.
		    	TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
	    			Animation.RELATIVE_TO_SELF, 0, 
	    			Animation.RELATIVE_TO_SELF, 1);
		    	animationSet.setDuration(500);
		    	animationSet.addAnimation(ta);
		    	animationSet.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The pager is rebuilt as the panel closes and keeps the page stored in
						// pvPosition.
						fillPageViewData();
						dragLayout.setVisibility(View.GONE);
					}
				});
		    	dragLayout.startAnimation(animationSet);
			}
		});
		
		fillPageViewData();
		return view;
	}
	
	/**
	 * Loads records with type "2" from the "WATCH" source, with every other filter null. The
	 * result may be null or empty, so each caller checks it again.
	 */
	private void refreshData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		sourceRunDataList = runDataService.listByParam("WATCH", params, null,
				null, null, null, null, null);
		
	}
	
	private void fillPageViewData(){
		// Loading happens only when nothing is cached; a non-empty list is reused and never
		// reloaded here.
		if(sourceRunDataList == null || sourceRunDataList.size() < 1){
			refreshData();
		}
		if(sourceRunDataList == null || sourceRunDataList.size() < 1){
			Toast.makeText(getActivity(), "暂时还没有数据", Toast.LENGTH_LONG).show();
			// With no data the adapter gets one empty group, so the pager shows a single empty
			// page and no page listener is added.
			viewpager.setAdapter(new SleepFragmentAdapter(getChildFragmentManager(), user, new ArrayList<List<RunData>>(){{add(new ArrayList<RunData>());}}));
		}else{
			pageViewDataList = runDataService.groupByDay(sourceRunDataList);
			if(pageViewDataList != null && pageViewDataList.size() > 0){
				Collections.sort(pageViewDataList, new RunDataListTimeComparator(RunDataListTimeComparator.TYPE_DAY));
			}
			
			viewpager.setAdapter(new SleepFragmentAdapter(getChildFragmentManager(), user, pageViewDataList));
			// For example, with 10 day groups and no earlier selection, pvPosition becomes 9, the
			// last page in sorted order.
			if(pvPosition < 0){
				pvPosition = (pageViewDataList != null && pageViewDataList.size() > 0) ?pageViewDataList.size()-1 : 0;
			}
			viewpager.setCurrentItem(pvPosition);
			// The listener of an earlier fill is replaced, so each page change runs one listener.
			viewpager.clearOnPageChangeListeners();
			viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					pvPosition = position;
					// Titles the page from the first record of the selected group, e.g. month 3,
					// day 7 gives "3月7日"; this assumes every group holds at least one record.
					titleView.setText(pageViewDataList.get(pvPosition).get(0).getMonth()+"月"+pageViewDataList.get(pvPosition).get(0).getDay()+"日");
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}
	}
	
	/**
	 * Rebuilds the chart bean from scratch on each call for the current groupType. It reuses the
	 * cached records and the stored dvPosition, then installs a listener that updates the title.
	 */
	private void fillDetailData(){
		if(sourceRunDataList == null || sourceRunDataList.size() < 1){
			refreshData();
		}
		if(sourceRunDataList == null || sourceRunDataList.size() < 1){
			Toast.makeText(getActivity(), "暂时还没有数据", Toast.LENGTH_LONG).show();
		}else{
			runRectBean = new RunRectBean();
			runRectitems = new ArrayList<RunRectItem>();
			List<Rbg> rbgs = new ArrayList<Rbg>();
			// Two colours per bar, paired in order with the two values taken from getSubValue()[0]
			// and [1].
			rbgs.add(new Rbg(255, 200, 200, 200));
			rbgs.add(new Rbg(255, 255, 255, 255));
			
			List<RunData> dataList = null;
			// groupType chooses which aggregation of the same cached records is charted.
			if(groupType == 0){
				dataList = runDataService.analysisSleepByDay(sourceRunDataList);
			}else if(groupType == 1){
				dataList = runDataService.analysisSleepByWeek(sourceRunDataList);
			}else if(groupType == 2){
				dataList = runDataService.analysisSleepByMonth(sourceRunDataList);
			}
			
			for(RunData r : dataList){
				// Each record has its own try, so a date that fails to parse drops only that bar.
				try{
					RunRectItem item = new RunRectItem();
					if(groupType == 0){
						// The id is the day's timestamp parsed by daySdf and is used both for
						// sorting and for the "today" check; the label reads day/month, e.g.
						// "7/3".
						item.setId(runDataService.daySdf.parse(r.getYear()+"-"+r.getMonth()+"-"+r.getDay()).getTime());
						item.setLabel(r.getDay()+"/"+r.getMonth());
						item.setColors(rbgs);
						
						List<Long> values = new ArrayList<Long>();
						values.add(Long.valueOf(r.getSubValue()[0]));
						values.add(Long.valueOf(r.getSubValue()[1]));
						item.setValues(values);
						item.setTag(r);
						
						runRectitems.add(item);
					}else if(groupType == 1){
						// The week string holds the start and end joined by "#". The start's
						// timestamp becomes the id, or stays -1 if it cannot be parsed.
						String[] weeksStr = r.getWeek().split("#");
						long startTime = -1;
						try{
							startTime = runDataService.daySdf.parse(weeksStr[0]).getTime();
						}catch (Exception e) {
							e.printStackTrace();
						}
						item.setId(startTime);
						StringBuffer label = new StringBuffer(r.getWeek());
						// The later range (9–12) is deleted first so the indices of the earlier
						// range (0–3) stay valid. After that, "-" becomes "/" and "#" becomes "-".
						label.delete(9, 12).delete(0, 3);
						item.setLabel(label.toString().replace("-", "/").replace("#", "-"));
						item.setColors(rbgs);
						List<Long> values = new ArrayList<Long>();
						// Weekly totals become daily averages by integer division, e.g. 20 / 7 =
						// 2.
						values.add(Long.valueOf(r.getSubValue()[0]/7));
						values.add(Long.valueOf(r.getSubValue()[1]/7));
						item.setValues(values);
						item.setTag(r);
						
						runRectitems.add(item);
					}else if(groupType == 2){
						// A month is keyed on its first day, so months sort by start date; the
						// label is e.g. "3月".
						item.setId(runDataService.daySdf.parse(r.getYear()+"-"+r.getMonth()+"-01").getTime());
						item.setLabel(r.getMonth()+"月");
						item.setColors(rbgs);
						List<Long> values = new ArrayList<Long>();
						// Monthly totals are divided by a fixed 30 days with integer division.
						values.add(Long.valueOf(r.getSubValue()[0]/30));
						values.add(Long.valueOf(r.getSubValue()[1]/30));
						item.setValues(values);
						item.setTag(r);
						
						runRectitems.add(item);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Bars are put in id order, so the index passed to setCurrentIndex matches this sorted
			// list.
			if(runRectitems != null && runRectitems.size() > 0){
				Collections.sort(runRectitems, new IdComparator());
			}
			// dvPosition is shared by all three groupings, so switching groups keeps the numeric
			// index.
			if(dvPosition < 0){
				dvPosition = (runRectitems != null && runRectitems.size() > 0) ? runRectitems.size()-1 : 0;
			}
			
			// Fewer bars are visible per screen as the period grows: 9 days, 7 weeks or 5 months.
			if(groupType == 0){
				runRectBean.setVisibleCount(9);
			}else if(groupType == 1){
				runRectBean.setVisibleCount(7);
				runRectBean.setTextSize(16);
			}else if(groupType == 2){
				runRectBean.setVisibleCount(5);
			}
			runRectBean.setMaxValue(288);
			runRectBean.setItems(runRectitems);
			runRectBean.setTextNormalColor(new Rbg(255, 90, 90, 90));
			runRectBean.setTextSelectedColor(new Rbg(255, 255, 80, 0));
			runRectBean.setCurrentIndex(dvPosition);
			rectView.setRunRectBean(runRectBean);
			rectView.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(int position, RunRectItem ri) {
					// The position is stored so the next fillDetailData restores this selection.
					dvPosition = position;
					if(groupType == 0){
						// Both dates are formatted with daySdf, so only the calendar day is
						// compared and the time of day is ignored.
						if(runDataService.daySdf.format(new Date(System.currentTimeMillis())).equals(runDataService.daySdf.format(new Date(runRectitems.get(dvPosition).getId())))){
							titleView.setText("今天的睡眠记录");
						}else{
							titleView.setText(runRectitems.get(dvPosition).getLabel()+"的睡眠记录");
						}
					}else if(groupType == 1){
						titleView.setText(runRectitems.get(dvPosition).getLabel()+"的睡眠记录");
					}else if(groupType == 2){
						titleView.setText(runRectitems.get(dvPosition).getLabel()+"的睡眠记录");
					}
				}
			});
		}
	}
	
	/**
	 * Type 0 sets the per-night captions, and any other value sets the averaged captions used for
	 * both weeks and months.
	 */
	public void changeDayWeekMonth(int type){
		if(type == 0){//day
			tvNum1_1_1.setText("睡眠时长");
			tvNum1_2_2.setText("深睡时长");
			tvNum1_3_3.setText("浅睡时长");
			
			tvNum2_1_1.setText("入睡时间");
			tvNum2_2_2.setText("醒来时间");
			tvNum2_3_3.setText("清醒时长");
		}else{
			tvNum1_1_1.setText("日均睡眠");
			tvNum1_2_2.setText("日均深睡");
			tvNum1_3_3.setText("日均浅睡");
			
			tvNum2_1_1.setText("平均入睡时间");
			tvNum2_2_2.setText("平均醒来时间");
			tvNum2_3_3.setText("日均清醒");
		}
	}
	
}
