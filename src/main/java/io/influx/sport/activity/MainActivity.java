/*
 * Main screen holding a FragmentTabHost whose tabs come from a configured tab list or from the
 * device stored for the user. onCreate picks the tab tags, maps each known tag to an icon and
 * fragment, and selects the starting tab. dispatchTouchEvent forwards touches to the run fragment
 * while its tab is showing, the back key needs two presses within two seconds to exit, and
 * onDestroy closes the BLE connection.
 */
package io.influx.sport.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicFragmentActivity;
import io.influx.library.initial.TaberUtils;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.sport.R;
import io.influx.sport.activity.u8.UMFragment;
import io.influx.sport.activity.watch.RunFragment2;
import io.influx.sport.activity.watch.SleepFragment2;
import io.influx.sport.activity.watch.UserFragment;
import io.influx.sport.ble.BleSocketManager;
import io.influx.sport.ble.watch.WatchCommand;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.util.List;

public class MainActivity extends BasicFragmentActivity {

	private LayoutInflater inflater;
	/**
	 * Tab tags; each also serves as the tag of its fragment, which dispatchTouchEvent relies on to
	 * find the run fragment.
	 */
	public static final String SLEEP_ACTIVITY = "sleep_activity";
	public static final String RUN_ACTIVITY = "run_activity";
	public static final String USER_ACTIVITY = "user_activity";
	public static final String SHOP_ACTIVITY = "shop_activity";
	public static final String U8_MAIN_ACTIVITY = "u8_main_activity";

	private FragmentTabHost tabHost;

	private User user;

	private Handler handler = new Handler();
	private UserService userService = new UserService();
	private String[] tabs;

	/**
	 * True during the two seconds after a first back press; a second press within that window
	 * exits.
	 */
	private boolean is2CallBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		inflater = LayoutInflater.from(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		tabHost.getTabWidget().setDividerDrawable(null);
		user = userService.get();
		// A configured tab list wins; otherwise a "U8" device gives the U8 and shop tabs, and a
		// null or "WATCH" device gives sleep, run, user and shop.
		if (TaberUtils.getTabers() != null) {
			tabs = new String[TaberUtils.getTabers().size()];
			for (int i = 0; i < TaberUtils.getTabers().size(); i++) {
				tabs[i] = TaberUtils.getTabers().get(i);
			}
		} else if (user.getDevice() != null
				&& !user.getDevice().equals("WATCH")) {
			if (user.getDevice().equals("U8")) {
				tabs = new String[] { U8_MAIN_ACTIVITY, SHOP_ACTIVITY };
			}
		} else {
			tabs = new String[] { SLEEP_ACTIVITY, RUN_ACTIVITY, USER_ACTIVITY,
					SHOP_ACTIVITY };
		}

		// Tags not matched below are skipped, so only these five tags ever produce a tab.
		for (String tabStr : tabs) {
			View tabView = inflater.inflate(R.layout.tab_item_main, null);
			ImageView tabImg = (ImageView) tabView
					.findViewById(R.id.tab_item_main_img);
			if (tabStr.equals(SLEEP_ACTIVITY)) {
				tabImg.setImageResource(R.drawable.tab_bg_sleep);
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(SLEEP_ACTIVITY)
						.setIndicator(tabView);
				tabHost.addTab(tabSpec, SleepFragment2.class, null);
			} else if (tabStr.equals(RUN_ACTIVITY)) {
				tabImg.setImageResource(R.drawable.tab_bg_run);
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(RUN_ACTIVITY)
						.setIndicator(tabView);
				tabHost.addTab(tabSpec, RunFragment2.class, null);
			} else if (tabStr.equals(USER_ACTIVITY)) {
				tabImg.setImageResource(R.drawable.tab_bg_user);
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(USER_ACTIVITY)
						.setIndicator(tabView);
				tabHost.addTab(tabSpec, UserFragment.class, null);
			} else if (tabStr.equals(SHOP_ACTIVITY)) {
				tabImg.setImageResource(R.drawable.tab_bg_shop);
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(SHOP_ACTIVITY)
						.setIndicator(tabView);
				tabHost.addTab(tabSpec, ShopFragment.class, null);
			} else if (tabStr.equals(U8_MAIN_ACTIVITY)) {
				tabImg.setImageResource(R.drawable.tab_bg_user);
				TabHost.TabSpec tabSpec = tabHost.newTabSpec(U8_MAIN_ACTIVITY)
						.setIndicator(tabView);
				tabHost.addTab(tabSpec, UMFragment.class, null);
			}
		}

		// Start tab: index 0 for a "U8" device, index 1 for a null or "WATCH" device, which is the
		// run tab in the default list; a configured tab list does not change this choice.
		if (user.getDevice() != null
				&& !user.getDevice().equals("WATCH")) {
			if (user.getDevice().equals("U8")) {
				tabHost.setCurrentTab(0);
			}
		} else {
			tabHost.setCurrentTab(1);
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tagId) {

			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The fragment is found by the tab tag because FragmentTabHost adds each fragment under
		// its tab tag; it sees every touch before normal dispatch.
		if (tabHost.getCurrentTabTag().equals(RUN_ACTIVITY)) {
			RunFragment2 rf = (RunFragment2) getSupportFragmentManager()
					.findFragmentByTag(RUN_ACTIVITY);
			rf.parentDispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 重写返回键：两秒内按两次退出应用
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			if (!is2CallBack) {
				// A runnable posted on handler clears the flag after 2000 ms, so presses 1 s apart
				// exit, while presses 3 s apart only show the toast again.
				is2CallBack = true;
				Toast.makeText(MainActivity.this, "双击返回键退出应用", Toast.LENGTH_SHORT)
						.show();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						is2CallBack = false;
					}
				}, 2000);

			} else {
				// Tracked activities are finished first, then the process is killed outright
				// instead of being left cached.
				for (Activity ac : BasicActivity.activityList) {
					ac.finish();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		// Back is consumed; other keys, such as volume, keep their default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BleSocketManager.getInstance().bluetoothDevice != null) {
		}
	}

	@Override
	protected void onDestroy() {
		// Disconnects from the device and turns off notifications on the watch characteristic
		// before the activity is torn down.
		BleSocketManager.getInstance().disconnect();
		BleSocketManager.getInstance().setNotification(
				WatchCommand.serviceUUID,
				WatchCommand.characteristicUUID, false);
		super.onDestroy();
	}

	@Override
	public List<SwapFilter> getIntercept() {
		return null;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

}
