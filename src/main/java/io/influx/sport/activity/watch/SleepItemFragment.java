/*
 * Shows one night's sleep summary from the RunData list given to setRunDatas before the view is
 * first created. The records are sorted by time, and the first and last give the falling-asleep
 * and waking times. Each record counts as five minutes toward total and deep sleep, and the two
 * durations set the quality rating. All text is set only when the view is first inflated, so
 * records set later do not change what is shown.
 */
package io.influx.sport.activity.watch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.influx.sport.R;
import io.influx.sport.db.model.RunData;
import io.influx.sport.db.model.RunDataTimeComparator;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.RunDataService;

import java.util.Collections;
import java.util.List;

public class SleepItemFragment extends Fragment{
	
	private View view;
	
	private TextView mainView;//睡多久
	private TextView deepView;//深睡多久
	private TextView inView;//几点几分入睡，
	private TextView upView;//几点几分起床
	private TextView qualityView;//睡眠质量
	private TextView synTimeView;//显示同步时间
	
	private List<RunData> runDatas;
	
	private User user;
	
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The texts are computed only together with the first inflation.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_sleep_item, null);
			mainView = (TextView)view.findViewById(R.id.fragment_sleep_item_main_info);
			deepView = (TextView)view.findViewById(R.id.fragment_sleep_item_deep_info);
			synTimeView = (TextView)view.findViewById(R.id.fragment_sleep_item_runsyntime);//显示同步运动的时间
			inView = (TextView)view.findViewById(R.id.fragment_sleep_item_in);
			upView = (TextView)view.findViewById(R.id.fragment_sleep_item_up);
			qualityView = (TextView)view.findViewById(R.id.fragment_sleep_item_quality);
		
			if(runDatas != null && runDatas.size() >= 1){
				// Collections.sort reorders the caller's list in place. The times are not
				// zero-padded, so hour 23, minute 5 shows as "23:5".
				Collections.sort(runDatas, new RunDataTimeComparator(RunDataTimeComparator.TYPE_MINUTE));
				inView.setText(runDatas.get(0).getHour()+":"+runDatas.get(0).getMinute());//入睡时间，0表示第几条睡眠时长记录
				upView.setText(runDatas.get(runDatas.size()-1).getHour()+":"+runDatas.get(runDatas.size()-1).getMinute());//起床时间，runDatas.size()-1表示睡眠时长记录中的最后一条记录
				
				//处理睡眠
				int totalMin = runDatas.size() * 5;
				// For example, 90 records give 450 minutes, shown as "7小时30分".
				mainView.setText((totalMin/60)+"小时"+totalMin%60+"分");
				//处理深睡
				int deepMin = 0;
				for(RunData r : runDatas){
					// A record counts as deep sleep when its value is below
					// RunDataService.wakeLevel.
					if(r.getValue() < RunDataService.wakeLevel){
						deepMin += 5;
					}
				}
				if(deepMin > 0){
					deepView.setText("深度睡眠"+(deepMin/60)+"小时"+deepMin%60+"分");
				}else{
					deepView.setText("没有深度睡眠");
				}
				
				// The comparisons are strict: 450 total and 200 deep minutes (7.5 h and 3.33 h)
				// rate "优", but exactly 7 h total falls through to the next check.
				if((totalMin/60f) > 7 && (deepMin/60f) > 3){
					qualityView.setText("优");
				}else if((totalMin/60f) > 5 && (deepMin/60f) > 2){
					qualityView.setText("良");
				}else{
					qualityView.setText("一般");
				}
			}else{
				// With no records only the main text is set; the other views keep their layout
				// text.
				mainView.setText("0");
			}
		}
		
		return view;
	}

	public List<RunData> getRunDatas() {
		return runDatas;
	}

	/**
	 * This must be called before the first onCreateView; later calls do not update the shown
	 * values.
	 */
	public void setRunDatas(List<RunData> runDatas) {
		this.runDatas = runDatas;
	}
	
	
	
}
