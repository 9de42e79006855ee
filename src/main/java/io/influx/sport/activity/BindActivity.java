/*
 * Screen that scans for Bluetooth devices and routes the user on when the scan ends. initScan
 * registers this activity with the BleSocketManager singleton as scan listener and broadcast
 * delegate, then starts a timed scan; each reported device is wrapped and added to mlist. When the
 * scan stops, FastBLEManageStopScan opens SelectDeviceActivity with the list if any device was
 * found, or ConfirmConnectActivity if none, unless the user already left through skip or cancel.
 * The restart button rescans and plays a slide-in animation driven by delayed messages to
 * handlerView.
 */
package io.influx.sport.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.ble.control.FastBLEManager;
import io.influx.ble.params.BLEDevice;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.LogUtils;
import io.influx.sport.R;
import io.influx.sport.activity.watch.SelectSexActivity;
import io.influx.sport.ble.BleSocketManager;
import io.influx.sport.ble.watch.WatchDevice;
import io.influx.sport.custom.ripple.RippleView;

import java.util.ArrayList;
import java.util.List;

public class BindActivity extends BasicActivity implements FastBLEManager.FastManageListener,
		BLEDevice.FastBLEBroadcastReceiver {

	private TextView passButton;//跳过
	private TextView reStartButton;//刷新
	private TextView cancelButton;//取消

	private RelativeLayout rlCenterLayout;
	private LinearLayout llBottomLayout;

	private TextView tvTitle;
	private TextView tvSubTitle;
	private RippleView rippleView;

	/**
	 * Passed unchanged to startScanBluetoothDevice for the first scan and for each restart.
	 */
	private int scanTime = 10;//扫描时长
	private Handler handler = new Handler();

	private RelativeLayout.LayoutParams params;

	private int i = 0;
	private boolean isOK = false;

	/**
	 * Set by skip and cancel so that FastBLEManageStopScan does not start another screen after the
	 * user has left.
	 */
	private boolean isFinish = false;//用户取消后扫描结束时不再跳转

	private int height;

	/**
	 * Devices reported while scanning; created on the first result and never cleared in this
	 * class, so it also keeps devices from earlier scans.
	 */
	private List<WatchDevice> mlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		height = dm.heightPixels / 3;

		initView();
		controller();
		initScan();
		// The skip button starts hidden; only the restart button makes it visible.
		passButton.setVisibility(View.GONE);
	}

	private void initScan() {

		// 保证API的版本是18以上 进行判断蓝牙是否开启
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Below API 18 (JELLY_BEAN_MR2) no scan is started and only a toast is shown.
			Toast.makeText(BindActivity.this, "false", Toast.LENGTH_SHORT).show();
		} else {
			boolean needEnable = BleSocketManager.getInstance().needEnable(this);
			// The listener and delegate are set before any scan starts, so this activity receives
			// its first result.
			BleSocketManager.getInstance().setFastBLEManagerListener(BindActivity.this);
			BleSocketManager.getInstance().setBLEBroadcastDelegate(BindActivity.this);

			// A scan starts here only when needEnable returns false.
			if (!needEnable) {
				BleSocketManager.getInstance().startScanBluetoothDevice(scanTime);
			} 
		}

	}

	private void initView() {

		passButton = (TextView) findViewById(R.id.activity_bind_button_pass);//跳过
		cancelButton = (TextView) findViewById(R.id.activity_bind_cancel_button);//取消
		reStartButton = (TextView) findViewById(R.id.activity_bind_restart_button);//刷新

		rlCenterLayout = (RelativeLayout) findViewById(R.id.activity_bind_center);
		params = (RelativeLayout.LayoutParams) rlCenterLayout.getLayoutParams();
		llBottomLayout = (LinearLayout) findViewById(R.id.activity_bind_bottom);

		tvTitle = (TextView) findViewById(R.id.activity_bind_title);
		tvSubTitle = (TextView) findViewById(R.id.activity_bind_sub_title);
		rippleView = (RippleView) findViewById(R.id.activity_bind_sub_rippleview);
	}

	private void controller() {
		passButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isFinish = true;
				finish();
				// finish() only schedules the close, so this context can still start the next
				// activity afterwards.
				SwapHandle.startActivity(BindActivity.this,
						SelectSexActivity.class);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isFinish = true;
				finish();//关闭当前页面
				SwapHandle
						.startActivity(BindActivity.this, StartActivity.class);
			}
		});

		reStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isOK is reset so that a restart finding nothing leads to ConfirmConnectActivity
				// even if an earlier scan found devices.
				isOK = false;
				rippleView.setPlay(true);
				passButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				reStartButton.setVisibility(View.GONE);
				BleSocketManager.getInstance().startScanBluetoothDevice(scanTime);

				// 逐毫秒发送消息，移动中间布局并改变底部布局透明度
				i = 0;
				// Posts 421 messages with delays 0 to 420 ms; message i carries 420 - i, so the
				// first sets arg1 to 420 and the last, at 420 ms, sets it to 0.
				while (i <= 420) {
					Message msg = new Message();
					msg.arg1 = 420 - i;
					handlerView.sendMessageDelayed(msg, i);
					i++;
				}
			}
		});

	}

	/**
	 * Built on the main thread as a field initializer, so its messages run on the UI thread and
	 * may change views.
	 */
	Handler handlerView = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is in dp: 210 gives a top margin of -210 dp, so the center layout moves from
			// 420 dp above its place down to 0 as arg1 falls.
			params.topMargin = -DensityUtils.dip2px(BindActivity.this,
					msg.arg1);
			rlCenterLayout.setLayoutParams(params);
			// The bottom bar fades in from 0 to fully opaque as the center layout slides in.
			llBottomLayout.setAlpha((420 - msg.arg1) / 420f);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		isOK = false;
		BleSocketManager.getInstance().stopScanBluetoothDevice();
	}

	@Override
	public List<SwapFilter> getIntercept() {
		return null;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent, String deviceAddress, String uuid) {

	}

	@Override
	public void FastBLEManageStartScan() {

	}

	@Override
	public void FastBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (mlist == null) {
			mlist = new ArrayList<WatchDevice>();
		}
		// Each callback appends a new entry without a duplicate check, so a device reported twice
		// appears twice.
		WatchDevice watchDevice = new WatchDevice(device, rssi, scanRecord);
		mlist.add(watchDevice);
		isOK = true;
		LogUtils.i("FastBLEManageListener = " , "Name = " + device.getName() + " || Mac = " + device.getAddress());
	}

	@Override
	public void FastBLEManageStopScan() {
		if (!isFinish) {
			// isOK is set once the scan has reported a device.
			if (isOK) {
				SwapParamBean spb = new SwapParamBean();
				spb.setKey("LIST");
				spb.setValue(mlist);
				// The list goes under key "LIST" and this screen closes; the else branch passes
				// nothing and leaves this screen open beneath ConfirmConnectActivity.
				SwapHandle.startActivity(BindActivity.this, SelectDeviceActivity.class, spb);
				finish();
			} else {
				SwapHandle.startActivity(BindActivity.this, ConfirmConnectActivity.class);
			}
		}
	}

}
