/*
 * Syncs activity records from a bound watch over BLE and shows them two ways: a pager of per-day
 * summaries and a slide-up bar chart grouped by day, week or month. onCreateView binds the views
 * once and wires the share, slide-up, slide-down and grouping controls. On the first creation it
 * starts a sync; later creations redraw the pager from stored records. The sync is a chain driven
 * by onReceive: services discovered, then notifications are enabled and the time is set; the time
 * reply leads to a count request, the count reply to a read of page 0, and each page reply to the
 * next page until all expected records are in, when they are stored and the pager is redrawn.
 * pvPosition and dvPosition keep the selected page and bar across redraws.
 */
package io.influx.sport.activity.watch;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.ble.control.FastBLEManager;
import io.influx.ble.params.BLEDevice;
import io.influx.ble.service.FastBLEService;
import io.influx.ble.tools.CheckOutUtils;
import io.influx.ble.tools.Tools;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.MathUtils;
import io.influx.library.utils.ThreadPoolUtils;
import io.influx.sport.R;
import io.influx.sport.adapter.watch.RunFragmentAdapter;
import io.influx.sport.bean.UserInfoBean;
import io.influx.sport.ble.BleSocketManager;
import io.influx.sport.ble.watch.DataProcessing;
import io.influx.sport.ble.watch.WatchCommand;
import io.influx.sport.ble.watch.WatchDataBean;
import io.influx.sport.ble.watch.WatchDataHandling;
import io.influx.sport.ble.watch.WatchListener;
import io.influx.sport.custom.gridView.FixedHeightGridView;
import io.influx.sport.custom.runrect.IdComparator;
import io.influx.sport.custom.runrect.Rbg;
import io.influx.sport.custom.runrect.RunRectBean;
import io.influx.sport.custom.runrect.RunRectItem;
import io.influx.sport.custom.runrect.RunRectView;
import io.influx.sport.custom.runrect.listener.OnItemSelectedListener;
import io.influx.sport.db.model.RunData;
import io.influx.sport.db.model.RunDataTimeComparator;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.RunDataService;
import io.influx.sport.db.service.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunFragment2 extends Fragment implements BLEDevice.FastBLEBroadcastReceiver,FastBLEManager.FastManageListener {

	/**
	 * Kept across onCreateView calls, so the views are inflated and bound only once and later
	 * calls reuse the same tree.
	 */
	private View view;
	private TextView titleView;
	private ImageView shareIv;
	private ViewPager viewpager;
	private RelativeLayout dragLayout;
	private TextView upFlagIv;
	private TextView downFlagIv;
	private RadioGroup bottomGroup;
	private RadioButton bottomWeek;
	private RadioButton bottomDay;
	private RadioButton bottomMonth;
	//计数
	private TextView tvNum1_1;
	private TextView tvNum1_2;
	private TextView tvNum1_3;
	/**
	 * The tvNumX_Y_Y views hold labels set by changeDayWeekMonth, and the tvNumX_Y views hold
	 * values set by updateNumTotal. Row 1 is the whole period, row 2 walking and row 3 running;
	 * the columns are distance, steps or time, and calories.
	 */
	private TextView tvNum1_1_1;
	private TextView tvNum1_2_2;
	private TextView tvNum1_3_3;
	private TextView tvNum2_1_1;
	private TextView tvNum2_2_2;
	private TextView tvNum2_3_3;	
	private TextView tvNum2_1;
	private TextView tvNum2_2;
	private TextView tvNum2_3;
	private TextView tvNum3_1_1;
	private TextView tvNum3_2_2;
	private TextView tvNum3_3_3;
	private TextView tvNum3_1;
	private TextView tvNum3_2;
	private TextView tvNum3_3;
	private RunRectView rectView;
	private FixedHeightGridView gridView;
	/**
	 * Rebuilt on every fillDetailData call; runRectitems is sorted with IdComparator, and
	 * dvPosition indexes into it.
	 */
	private RunRectBean runRectBean;
	private List<RunRectItem> runRectitems;
	/**
	 * Per-day sums of sourceRunDataList, sorted by day; pvPosition indexes into it.
	 */
	private List<RunData> pageViewDataList;
	/**
	 * Type "1" WATCH records from the database. Loaded lazily by both fill methods when null or
	 * empty, and reloaded after a sync completes.
	 */
	private List<RunData> sourceRunDataList;
	/**
	 * Stays null until the first page reply of a sync, and is reset to null by each count reply.
	 */
	private List<WatchDataBean> rectDataList;   //从蓝牙获取到的数据
	private User user;
	/**
	 * Number of pages the watch reported in its count reply; -1 until the first count reply
	 * arrives.
	 */
	private int rectDataCount = -1;
	/**
	 * Page replies that yielded no bean. They are subtracted from rectDataCount when testing
	 * whether the read is complete.
	 */
	private int ignoreCount = 0;
	/**
	 * Used by sendCMD to delay the time-set write.
	 */
	private Handler handler = new Handler();
	/**
	 * Cleared once all records are in, so that late page replies neither add beans nor request
	 * more pages.
	 */
	private boolean continueRead = true;
	/**
	 * Index of the next page to request; it is sent as four hex digits.
	 */
	private int pageNum = 0;
	/**
	 * Set after the first onCreateView starts a sync. Later view creations redraw from the
	 * database instead of syncing again.
	 */
	private boolean dataSynced = false;
	/**
	 * -1 means the next fill selects the last item. Any other value is kept, so the selection
	 * survives a redraw.
	 */
	private int pvPosition = -1;
	private int dvPosition = -1;
	
	private RunDataService runDataService =new RunDataService();
	private UserService userService=new UserService();
	/**
	 * 0 = day, 1 = week, 2 = month, as set by the bottom radio group. It picks the grouping,
	 * labels, visible bar count and value divisor in fillDetailData.
	 */
	private int groupType = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, and only when no view exists yet.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_run2, null);
			titleView = (TextView) view.findViewById(R.id.fragment_run_title);
			shareIv = (ImageView) view.findViewById(R.id.fragment_run_share_iv);
			viewpager = (ViewPager) view.findViewById(R.id.fragment_run_viewpager);
			dragLayout = (RelativeLayout) view.findViewById(R.id.fragment_run_drag_layout);
			upFlagIv = (TextView) view.findViewById(R.id.fragment_run_flag_iv);
			downFlagIv = (TextView) view.findViewById(R.id.fragment_run_drag_layout_flag_iv);
			bottomGroup = (RadioGroup) view.findViewById(R.id.fragment_run_drag_bottom_group);
			bottomWeek = (RadioButton) view.findViewById(R.id.fragment_run_drag_bottom_week);
			bottomDay = (RadioButton) view.findViewById(R.id.fragment_run_drag_bottom_day);
			bottomMonth = (RadioButton) view.findViewById(R.id.fragment_run_drag_bottom_month);
			rectView = (RunRectView) view.findViewById(R.id.fragment_run_drag_content_layout_rect);
			gridView =  (FixedHeightGridView) view.findViewById(R.id.fragment_run_drag_content_layout_grid);
			tvNum1_1_1=(TextView) view.findViewById(R.id.run2_num1_1_1);
			tvNum1_2_2=(TextView) view.findViewById(R.id.run2_num1_2_2);
			tvNum1_3_3=(TextView) view.findViewById(R.id.run2_num1_3_3);
			tvNum2_1_1=(TextView) view.findViewById(R.id.run2_num2_1_1);
			tvNum2_2_2=(TextView) view.findViewById(R.id.run2_num2_2_2);
			tvNum2_3_3=(TextView) view.findViewById(R.id.run2_num2_3_3);
			tvNum3_1_1=(TextView) view.findViewById(R.id.run2_num3_1_1);
			tvNum3_2_2=(TextView) view.findViewById(R.id.run2_num3_2_2);
			tvNum3_3_3=(TextView) view.findViewById(R.id.run2_num3_3_3);		
			tvNum1_1=(TextView) view.findViewById(R.id.run2_num1_1);
			tvNum1_2=(TextView) view.findViewById(R.id.run2_num1_2);
			tvNum1_3=(TextView) view.findViewById(R.id.run2_num1_3);
			tvNum2_1=(TextView) view.findViewById(R.id.run2_num2_1);
			tvNum2_2=(TextView) view.findViewById(R.id.run2_num2_2);
			tvNum2_3=(TextView) view.findViewById(R.id.run2_num2_3);
			tvNum3_1=(TextView) view.findViewById(R.id.run2_num3_1);
			tvNum3_2=(TextView) view.findViewById(R.id.run2_num3_2);
			tvNum3_3=(TextView) view.findViewById(R.id.run2_num3_3);
		}
		// The user is reloaded on each view creation. Its MAC is copied into UserInfoBean so that
		// onResume and the scan callback can match the bound watch.
		user = userService.get();
		if(user != null){
			UserInfoBean.getInstance().setMac(user.getDeviceMac());
		}
		shareIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SwapHandle.startActivity(getActivity(), ShareActivity.class);
			}
		});
		upFlagIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AnimationSet animationSet = new AnimationSet(true);
				// Slides the chart up from one of its own heights below into place over 500 ms.
				// The layout is made visible before the animation starts, so the slide can be
				// seen.
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f);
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
						// The chart is rebuilt before the title is read from it. When the item
						// list is unset, or dvPosition is outside it, the lookup throws and the
						// catch leaves the title unchanged.
						fillDetailData();
						try
						{
							if(groupType==0){    //选择按天
								
								// Day bars carry start-of-day millis as their id. The title reads
								// "today" when that id formats with daySdf to the same string as
								// the current time.
								if(RunDataService.daySdf.format(new Date(System.currentTimeMillis())).equals(RunDataService.daySdf.format(new Date(runRectitems.get(dvPosition).getId())))){
									titleView.setText("今天的活动记录");
								}else{
									titleView.setText(runRectitems.get(dvPosition).getLabel()+"的活动记录");
								}
								
							}else if(groupType==1){  //选择按周
								titleView.setText(runRectitems.get(dvPosition).getLabel()+"的活动记录");
							}else if(groupType==2){ //选择按月
								titleView.setText(runRectitems.get(dvPosition).getLabel()+"的活动记录");
							}
						
						}catch(Exception e){}
					}
				});
				dragLayout.startAnimation(animationSet);
			}
		});
		bottomGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Week and month both use the daily-average labels. groupType must be set before
				// fillDetailData, because it reads groupType. dvPosition is kept, so the bar at
				// the same index is selected in the new grouping.
				switch (checkedId) {
				case R.id.fragment_run_drag_bottom_week:
					changeDayWeekMonth(1);
					groupType = 1;
					fillDetailData();
					break;
				case R.id.fragment_run_drag_bottom_day:
					changeDayWeekMonth(0);
					groupType = 0;
					fillDetailData();
					break;
				case R.id.fragment_run_drag_bottom_month:
					changeDayWeekMonth(1);
					groupType = 2;
					fillDetailData();
					break;
				}
			}
		});
		downFlagIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationSet animationSet = new AnimationSet(true);
				// Slides the chart from its place down by its own height. It is hidden only when
				// the animation ends, then the pager is rebuilt and its title is taken from the
				// page at pvPosition.
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 1.0f);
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
						dragLayout.setVisibility(View.GONE);
						fillPageViewData();
						try
						{
							titleView.setText(pageViewDataList.get(pvPosition).getMonth()+"月"+pageViewDataList.get(pvPosition).getDay()+"日");
						
						}catch(Exception e){}
					}
				});
				dragLayout.startAnimation(animationSet);
			}
		});
		// On the first creation the sync starts, and the pager gets one empty RunData so it has a
		// page to show while waiting. Later creations hide the chart and redraw the pager from
		// stored data.
		if(!dataSynced){
			sendCMD();
			viewpager.setAdapter(new RunFragmentAdapter(getChildFragmentManager(), user,
					new ArrayList<RunData>() {
				{
					add(new RunData());
				}
			}));
			dataSynced = true;
		}else{
			dragLayout.setVisibility(View.GONE);
			fillPageViewData();
		}
		return view;
	}
	
	
	
	/**
	 * Type 0 sets the whole-day total labels; any other value sets the daily-average labels used
	 * for weeks and months. Only the labels change; the values come from updateNumTotal.
	 */
	public void changeDayWeekMonth(int type){
		if(type==0){

			tvNum1_1_1.setText("全天里程");
			tvNum1_2_2.setText("全天步数");
			tvNum1_3_3.setText("全天消耗");
			
			tvNum2_1_1.setText("行走里程");
			tvNum2_2_2.setText("行走时间");
			tvNum2_3_3.setText("行走消耗");
			
			tvNum3_1_1.setText("跑步里程");
			tvNum3_2_2.setText("跑步时间");
			tvNum3_3_3.setText("跑步消耗");
			
		}else{
			tvNum1_1_1.setText("日均里程");
			tvNum1_2_2.setText("日均步数");
			tvNum1_3_3.setText("日均消耗");
			
			tvNum2_1_1.setText("日均行走里程");
			tvNum2_2_2.setText("日均行走时间");
			tvNum2_3_3.setText("日均行走消耗");
			
			tvNum3_1_1.setText("日均跑步里程");
			tvNum3_2_2.setText("日均跑步时间");
			tvNum3_3_3.setText("日均跑步消耗");
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When not connected but a device MAC is bound, register for scan results and GATT
		// broadcasts. A scan starts only when needEnable reports false.
		if(!BleSocketManager.getInstance().getBLEDeviceState()){    //如果没有连接
			if(!TextUtils.isEmpty(UserInfoBean.getInstance().getMac())){   //已绑定设备
				 boolean needEnable = BleSocketManager.getInstance().needEnable(getActivity());
				 // Registering as both the scan listener and the broadcast delegate routes scan
				 // results to FastBLEManageListener and GATT broadcasts to onReceive.
				 BleSocketManager.getInstance().setFastBLEManagerListener(this);   //设置监听接口
				 BleSocketManager.getInstance().setBLEBroadcastDelegate(this);
				 if(!needEnable){
					 BleSocketManager.getInstance().startScanBluetoothDevice(0);
				 }
			}
		}
	}
	
	/**
	 * Empty body: touch events passed here are ignored.
	 */
	public void parentDispatchTouchEvent(MotionEvent ev) {
	}
	
	
	/**
	 * Does nothing when not connected. Otherwise it re-registers for broadcasts and enables
	 * notifications, so watch replies arrive in onReceive as ACTION_DATA_AVAILABLE, then writes
	 * the time-set command 1000 ms later.
	 */
	public void sendCMD() {
		if (BleSocketManager.getInstance().getBLEDeviceState()) {   //获取连接状态
			BleSocketManager.getInstance().setBLEBroadcastDelegate(this);    //重新设置监听
			BleSocketManager.getInstance().setNotification(WatchCommand.serviceUUID,WatchCommand.characteristicUUID, true);   //写通道广播接收
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The connection is checked again because it can drop during the delay.
					if(BleSocketManager.getInstance().getBLEDeviceState()){
						String date = CheckOutUtils.timeToBcd();
						// The checksum covers the command and BCD time, is written as upper-case
						// hex and padded to two digits; for example, a checksum of 0xA becomes
						// "0A".
						String strCheck = Long.toHexString(CheckOutUtils.checkout(Tools.getBytesByString(WatchCommand.UPDATETIME + date))).toUpperCase();
						if (strCheck.length() == 1) {
							strCheck = "0" + strCheck;
						}
						LogUtils.i("updatetime", strCheck);
						BleSocketManager.getInstance().writeValue(WatchCommand.serviceUUID, WatchCommand.characteristicUUID,Tools.getBytesByString(WatchCommand.UPDATETIME + date + strCheck));
					}else{
						Toast.makeText(getActivity(), "蓝牙设备处于未连接状态", Toast.LENGTH_SHORT).show();
					}
				}
			}, 1000);
		}
	}
	
	/**
	 * Loads every WATCH record of type "1", with no date filters, and replaces sourceRunDataList;
	 * the result may be null or empty.
	 */
	private void refreshData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		sourceRunDataList = runDataService.listByParam("WATCH",
				params, null, null, null, null, null, null);
	}
	
	private void fillPageViewData() {
		if(sourceRunDataList == null || sourceRunDataList.size() < 1){
			refreshData();
		}
		// With data, records are summed per day, sorted and put into a fresh adapter. Setting an
		// adapter resets the pager, so setCurrentItem must come after it.
		if(sourceRunDataList != null && sourceRunDataList.size() >= 1){
      
		pageViewDataList = runDataService.addAllByDay(sourceRunDataList);
  
		if (pageViewDataList != null && pageViewDataList.size() > 0) {
				Collections.sort(pageViewDataList, new RunDataTimeComparator(RunDataTimeComparator.TYPE_DAY));
		}
 
		viewpager.setAdapter(new RunFragmentAdapter(getChildFragmentManager(), user,
				pageViewDataList));
		if(pvPosition < 0){
			// With -1, the last page is selected; for example, 12 days gives index 11, and an
			// empty list gives 0.
			pvPosition = pageViewDataList != null
							&& pageViewDataList.size() > 0 ? pageViewDataList
							.size() - 1 : 0;
		}
		viewpager.setCurrentItem(pvPosition);
		// The listener of an earlier fill is replaced, so one listener writes the title.
		viewpager.clearOnPageChangeListeners();
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Storing the position lets the slide-down handler and the next fill restore this
				// page.
				pvPosition = position;
				titleView.setText(pageViewDataList.get(pvPosition).getMonth()
							+ "月"
							+ pageViewDataList.get(pvPosition).getDay()
							+ "日");
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
				
			}
		});
		
		}else{
			// With no data, shows a notice and the same single empty page as the first load.
			Toast.makeText(getActivity(), "暂时还没有数据", Toast.LENGTH_LONG).show();
			viewpager.setAdapter(new RunFragmentAdapter(getChildFragmentManager(), user,
					new ArrayList<RunData>() {
						{
							add(new RunData());
						}
					}));
		}
	}
	
	/**
	 * Builds the chart from the source records grouped by groupType. Every bar uses the same
	 * single white colour.
	 */
	private void fillDetailData() {
		if(sourceRunDataList == null || sourceRunDataList.size() < 1){
			refreshData();
		}
		if(sourceRunDataList != null && sourceRunDataList.size() >= 1){
		runRectBean = new RunRectBean();
		runRectitems = new ArrayList<RunRectItem>();
		List<Rbg> rbgs = new ArrayList<Rbg>();
		rbgs.add(new Rbg(255, 255, 255, 255));
		
		List<RunData> dataList = null;
		if (groupType == 0) {
			dataList = runDataService.addAllByDay(sourceRunDataList);
		} else if (groupType == 1) {
			dataList = runDataService.addAllByWeek(sourceRunDataList);
		} else if (groupType == 2) {
			dataList = runDataService.addAllByMonth(sourceRunDataList);
		}
		for (RunData r : dataList) {
			try
			{
				RunRectItem item = new RunRectItem();
				if (groupType == 0) {
					// Day bars: the id is the parsed year-month-day in millis, the label is
					// day/month (day 5 of month 3 gives "5/3"), and the value is the day's total.
					item.setId(RunDataService.daySdf.parse(r.getYear()+"-"+r.getMonth()+"-"+r.getDay()).getTime());
					item.setLabel(r.getDay()+"/"+r.getMonth());
					item.setColors(rbgs);
					List<Long> values = new ArrayList<Long>();
					values.add(Long.valueOf(r.getValue()));
					item.setValues(values);
					item.setTag(r);
					runRectitems.add(item);
				} else if (groupType == 1) {
					// The week string holds a start and an end joined by "#". The id comes from
					// the start part and stays -1 if parsing fails.
					String[] weeksStr = r.getWeek().split("#");
					long startTime = -1;
					try {
						startTime = RunDataService.daySdf.parse(weeksStr[0]).getTime();
					} catch (Exception e) {
						e.printStackTrace();
					}
					item.setId(startTime);
					StringBuffer label = new StringBuffer(r.getWeek());
					// Removes characters 9 to 11, then 0 to 2, of the week string, and then turns
					// "-" into "/" and "#" into "-". A string shorter than 9 characters throws,
					// and the outer catch skips that record.
					label.delete(9, 12).delete(0, 3);
					item.setLabel(label.toString().replace("-", "/").replace("#", "-"));
					item.setColors(rbgs);
					List<Long> values = new ArrayList<Long>();
					// Integer division gives a daily average; for example, a weekly 52500 becomes
					// 7500.
					values.add(Long.valueOf(r.getValue() / 7));
					item.setValues(values);
					item.setTag(r);
					runRectitems.add(item);
				} else if (groupType == 2) {
					// Month bars use the first of the month as their id, and their value is
					// divided by 30 whatever the month's length; for example, 31000 becomes 1033.
					item.setId(RunDataService.daySdf.parse(r.getYear()+"-"+r.getMonth()+"-"+"01").getTime());
					item.setLabel(r.getMonth() + "月");
					item.setColors(rbgs);
					List<Long> values = new ArrayList<Long>();
					values.add(Long.valueOf(r.getValue() / 30));
					item.setValues(values);
					item.setTag(r);
					runRectitems.add(item);
				}
			}catch(Exception e){e.printStackTrace();}
		}
   
		if(runRectitems != null && runRectitems.size() > 0){
			 Collections.sort(runRectitems,new IdComparator());
		}
 
		// Same rule as pvPosition: -1 selects the last bar after sorting.
		if(dvPosition < 0){
			dvPosition = runRectitems != null && runRectitems.size() > 0 ? runRectitems
					.size() - 1 : 0;
		}
		if(groupType == 0){
			// 9 bars are visible for days, 7 for weeks (with text size 16 for the longer range
			// labels) and 5 for months.
			runRectBean.setVisibleCount(9);
		}else if(groupType == 1){
			runRectBean.setVisibleCount(7);
			runRectBean.setTextSize(16);
		}else if(groupType == 2){
			runRectBean.setVisibleCount(5);
		}
		// The target line is drawn at the user's step goal, so user must be non-null by this
		// point.
		runRectBean.setTargetValue(user.getStepsGoal());
		runRectBean.setDrawTargetLine(true);
		runRectBean.setTargetLineColor(new Rbg(255,255, 80, 0));
		runRectBean.setTextNormalColor(new Rbg(255,90, 90, 90));
		runRectBean.setTextSelectedColor(new Rbg(255,255, 80, 0));
		runRectBean.setItems(runRectitems);
		runRectBean.setCurrentIndex(dvPosition);
		rectView.setRunRectBean(runRectBean);
		//回调事件的监听
		rectView.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position, RunRectItem ri) {
				// Selecting a bar stores its index, sets the title and fills the totals. The
				// totals are filled only here, not when the chart is built.
				dvPosition = position;
				if(groupType==0){
					if(RunDataService.daySdf.format(new Date(System.currentTimeMillis())).equals(RunDataService.daySdf.format(new Date(runRectitems.get(dvPosition).getId())))){
						titleView.setText("今天的活动记录");
					}else{
						titleView.setText(runRectitems.get(dvPosition).getLabel()+"的活动记录");
					}
				}else if(groupType==1){
					titleView.setText(runRectitems.get(dvPosition).getLabel()+"的活动记录");
				}else if(groupType==2){
					titleView.setText(runRectitems.get(dvPosition).getLabel()+"的活动记录");
				}
				updateNumTotal(ri);
			}
		});		
		}else{
			Toast.makeText(getActivity(), "暂时还没有数据", Toast.LENGTH_LONG).show();
		}
	}
	
	private void updateNumTotal(RunRectItem ri) {
		// The top row is computed from the bar's own value, with the height passed times 100. The
		// distance result is divided by 1000 and then by 100 and rounded to two decimals. Week and
		// month bar values are already divided by 7 or 30, so this row matches the daily-average
		// labels.
		float fHeight = user.getHeight();
		float fWeight = user.getWeight();
		float calory = DataProcessing.getSumCalory(fHeight * 100,fWeight, Integer.valueOf(ri.getValues().get(0) + ""));
		float lastLength = MathUtils.exactFloat(DataProcessing.getSumDistance(fHeight * 100,Integer.valueOf(ri.getValues().get(0) + ""))/1000/100,2);
    
       RunData runData=(RunData) ri.getTag();
	   Map<String, String> params = new HashMap<String, String>();
	   params.put("type", "1");
	   // The records for the year, month and day of the bar's tagged RunData are split into
	   // walking and running below.
	   List<RunData> minuteList = runDataService.listByParam("WATCH", params, runData.getYear(),
						runData.getMonth(), null, runData.getDay(), null, null);
	   tvNum1_1.setText(lastLength + "公里");
	   tvNum1_2.setText(ri.getValues().get(0) + "步");
	   tvNum1_3.setText((int)calory + "卡");
       long walkNum=0,runNum=0;
       int walkTime=0,runTime=0;	

       // A record value above 400 counts as running, 0 is skipped, and any other value counts as
       // walking. Each counted record adds one to the matching time counter.
       for(int i=0;i<minuteList.size();i++){
    	   long value=minuteList.get(i).getValue();
    	   if(value>400){
    		   runNum+=value;
    		   runTime++;
    	   }else if(value==0){
    		   continue;
    	   }else{
    		   walkTime++;
    		   walkNum+=value;
    	   }
       }
       // Converting through a string means a sum beyond the int range throws
       // NumberFormatException.
       float fRunLength = DataProcessing.getSumDistance(fHeight * 100,Integer.valueOf(runNum + ""));
       float fWalkLength = DataProcessing.getSumDistance(fHeight * 100,Integer.valueOf(walkNum + ""));
       
       float fRunLastLength = MathUtils.exactFloat(fRunLength/1000/100,2);
       float fWalkLastLength = MathUtils.exactFloat(fWalkLength/1000/100,2);
      
       float fRunCalory = DataProcessing.getSumCalory(fHeight * 100,fWeight, Integer.valueOf(runNum + ""));
       float fWalkCalory = DataProcessing.getSumCalory(fHeight * 100,fWeight, Integer.valueOf(walkNum + ""));
       
       tvNum3_1.setText(fRunLastLength + "公里");
       // Up to 6 counted records are shown as count × 5 minutes; for example, 4 gives 20 minutes.
       if(runTime>6){
    	   tvNum3_2.setText(runTime/6+"小时"+runTime%6*5+"分钟");
       }else{
    	   tvNum3_2.setText(runTime*5+"分钟");
       }
       tvNum3_3.setText((int)fRunCalory+"卡");
       
       tvNum2_1.setText(fWalkLastLength + "公里");
       if(walkTime>6){
    	   tvNum2_2.setText(walkTime/6+"小时"+walkTime%6*5+"分钟");
       }else{
    	   tvNum2_2.setText(walkTime*5+"分钟");
       }
       tvNum2_3.setText((int)fWalkCalory+"卡");
	}

	
	 
	@Override
	public void FastBLEManageStartScan() {
	}


	@Override
	public void FastBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// A tab whose screen is gone stays registered until the next tab registers; it ignores calls.
		if(getActivity() == null){
			return;
		}
		// Connects only when not already connected and the scanned address equals the bound MAC.
		// The device is stored in UserInfoBean, where onReceive later reads its address.
		if(!BleSocketManager.getInstance().getBLEDeviceState()){
			if(TextUtils.equals(UserInfoBean.getInstance().getMac(), device.getAddress())){
				BleSocketManager.getInstance().initCubicBLEDevice(getActivity(),device);      //初始化连接，连接
				BleSocketManager.getInstance().setBLEBroadcastDelegate(this);    //设置监听
				UserInfoBean.getInstance().setDevice(device);  //设置连接设备的BluetoothDevice
			}
		}
	}


	@Override
	public void FastBLEManageStopScan() {

	}

	@Override
	public void onReceive(Context context, Intent intent, String deviceAddress, String uuid) {
		final String action = intent.getAction();
		LogUtils.i("action", action);
		if(getActivity() == null){
			return;
		}

		// Services discovered: a WATCH user with the connected device's MAC is saved and scanning
		// stops. After 200 ms notifications are enabled and sendCMD runs, which waits a further
		// 1000 ms before writing.
		if (FastBLEService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
			LogUtils.i("onReceive -- test","ACTION_GATT_SERVICES_DISCOVERED");
			//在这里监听写通道然后给发数据
			
			User user=new User();
			user.setDevice("WATCH");
			user.setDeviceMac(UserInfoBean.getInstance().getDevice().getAddress());
			userService.insertOrUpdate(user);

			BleSocketManager.getInstance().stopScanBluetoothDevice();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					//监听写通道
					BleSocketManager.getInstance().setNotification(WatchCommand.serviceUUID, WatchCommand.characteristicUUID, true);
					sendCMD();
				}
			}, 200);

			Toast.makeText(getActivity(), "连接设备成功", Toast.LENGTH_SHORT).show();
		} else if (FastBLEService.ACTION_GATT_DISCONNECTED.equals(action)) {
			// On disconnect, runs the same rescan as onResume so the bound watch can reconnect.
			Log.i("onReceive -- test", "ACTION_GATT_DISCONNECTED");
			if(!BleSocketManager.getInstance().getBLEDeviceState()){    //如果没有连接
				if(!TextUtils.isEmpty(UserInfoBean.getInstance().getMac())){   //已绑定设备
					 boolean needEnable = BleSocketManager.getInstance().needEnable(getActivity());
					 BleSocketManager.getInstance().setFastBLEManagerListener(this);   //设置监听接口
					 BleSocketManager.getInstance().setBLEBroadcastDelegate(this);
					 if(!needEnable){
						 BleSocketManager.getInstance().startScanBluetoothDevice(0);
					 }
				}
			}
			
		} else if (FastBLEService.ACTION_DATA_AVAILABLE.equals(action)) {
			final byte[] data = intent.getByteArrayExtra(FastBLEService.EXTRA_DATA);
			// The reply is split into hex tokens, and the second token is the reply type that
			// picks the handler. A reply shorter than two bytes throws at strRespond[1].
			String[] strRespond = Tools.byte2Hex(data).split(" ");
			if (TextUtils.equals(strRespond[1], WatchDataHandling.RESPOND_UPDATETIME)) {    //同步时间
				// After the time reply passes its check, the record count is requested with its
				// own two-digit checksum. On error the chain stops and nothing more is sent.
				WatchDataHandling.reciveUpdateTime(Tools.byte2Hex(data),new WatchListener.CheckOutListener() {
						@Override
						public void success() {
							Log.i("reciveUpdateTime -- 接收", "true");
								// 续写
								String strCheck = Long.toHexString(CheckOutUtils.checkout(Tools.getBytesByString(WatchCommand.NUMBEROFDATA))).toUpperCase();
								if (strCheck.length() == 1) {
									strCheck = "0" + strCheck;
								}
								LogUtils.i("NumOfData", strCheck);
								BleSocketManager.getInstance().writeValue(WatchCommand.serviceUUID, WatchCommand.characteristicUUID, Tools.getBytesByString(WatchCommand.NUMBEROFDATA + strCheck));
							
						}
						@Override
						 public void error() {
							Log.i("reciveUpdateTime -- 接收", "false");
						}
				});
			} else if (TextUtils.equals(strRespond[1], WatchDataHandling.RESPOND_NUMBEROFDATA)) {   //读取数据数量
				// The count reply is handled on the thread pool. It resets the read state, including
				// the records and page of an earlier sync, and requests the first page.
				ThreadPoolUtils.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						WatchDataHandling.reciveNumberOfData(Tools.byte2Hex(data),new WatchListener.ReadInfoListener() {
									@Override
									public void respond(String result) {
										int num = Integer.parseInt(result);
										rectDataCount = num;
										rectDataList = null;
										pageNum = 0;
										ignoreCount = 0;
										continueRead = true;
										// The page number is padded and cut to its last four hex
										// digits; for example, page 26 gives "000001a" and then
										// "001a".
										String numberData = "0000"+Long.toHexString(pageNum);
										String cmd = WatchCommand.READDATA+ numberData.substring((numberData.length()-4),numberData.length());
										String strCheck = Long.toHexString(CheckOutUtils.checkout(Tools.getBytesByString(cmd))).toUpperCase();
										if (strCheck.length() == 1) {
											strCheck = "0" + strCheck;
										}
										LogUtils.i("maplesend", cmd + strCheck+ "---------send ="+pageNum);
										BleSocketManager.getInstance().writeValue(WatchCommand.serviceUUID,WatchCommand.characteristicUUID, Tools.getBytesByString(cmd + strCheck));
									}
								});
					}
				});
			}else if(TextUtils.equals(strRespond[1], WatchDataHandling.RESPOND_READDATA)){     //读取数据
				WatchDataHandling.reciveReadData(Tools.byte2Hex(data), new WatchListener.ReadInfoBeanListener() {
                    	@Override
                    	public void respond(WatchDataBean bean) {
						// An empty bean only increments ignoreCount, and beans are kept only while
						// continueRead is set. pageNum advances for every reply.
						if(rectDataList == null){
							rectDataList  = new ArrayList<WatchDataBean>();
						}
						if(bean == null){
							ignoreCount++;
						}else if(continueRead){
							rectDataList.add(bean);
						}
						LogUtils.i("hema", "当前: "+ rectDataList.size() + "---总共："+ rectDataCount+"---空数据："+ignoreCount);
 
						pageNum++;
						// Requests the next page while pageNum < rectDataCount; pages count from
						// 0, so the last page is rectDataCount - 1.
						if(pageNum < rectDataCount && continueRead){
							String numberData = "0000"+Long.toHexString(pageNum);
							String cmd = WatchCommand.READDATA+ numberData.substring((numberData.length()-4),numberData.length());
							String strCheck = Long.toHexString(CheckOutUtils.checkout(Tools.getBytesByString(cmd))).toUpperCase();
							if (strCheck.length() == 1) {
								strCheck = "0" + strCheck;
							}
							LogUtils.i("maplesend", cmd + strCheck+ "---------send ="+pageNum);
							BleSocketManager.getInstance().writeValue(WatchCommand.serviceUUID, WatchCommand.characteristicUUID,Tools.getBytesByString(cmd + strCheck));
						}
 
						// Once all expected records are in, the read stops, the counters reset,
						// the records are stored and read back, and the pager is redrawn.
						if(rectDataList.size() == (rectDataCount-ignoreCount)){
							continueRead = false;
							pageNum = 0;
							ignoreCount = 0;
							runDataService.insertOrUpdateAll(rectDataList);
							refreshData();
							fillPageViewData();
						}
					}
				});
				}
		}
	}
}
