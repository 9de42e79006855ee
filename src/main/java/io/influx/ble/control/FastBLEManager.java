/*
 * Wraps the system Bluetooth adapter for LE scanning and holds at most one CubicBLEDevice for the
 * connected peripheral. Scan results go through a main-looper Handler: they are de-duplicated into
 * a per-scan list, and the listener is told about scan start, each new device and scan stop. A
 * connection needs bluetoothDevice set by initCubicBLEDevice first; connect then tears down any
 * held device and builds a fresh one. Read, write and notification calls are forwarded to the held
 * device, and are only logged when none is held.
 */
package io.influx.ble.control;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import io.influx.ble.params.BLEDevice;
import io.influx.ble.params.CubicBLEDevice;

import java.util.ArrayList;

/**
 * FastBLEManager，此类定义了管理蓝牙的操作方法，如蓝牙开启，蓝牙扫描，监听扫描设备.
 * 
 */
@TargetApi(18)
public final class FastBLEManager implements FastBLEControl {

	/**
	 * Milliseconds, passed straight to postDelayed, so the no-argument scan stops after 10 s.
	 */
	private static int SCAN_TIME = 10000;
	/**
	 * Static, so it is shared by all instances and each constructor overwrites it.
	 */
	private static BluetoothAdapter bleAdapter = null;
	private Context context = null;
	private Handler handler = null;
	private boolean isScanning = false;
	private final static int REQUEST_CODE = 1;
	private FastManageListener listener = null;

	/**
	 * Replaced by a new list at every scan start, so a list returned earlier by
	 * getScanBluetoothDevices no longer receives additions.
	 */
	private ArrayList<BluetoothDevice> scanBlueDeviceArray = new ArrayList<BluetoothDevice>();

	private CubicBLEDevice cubicBLEDevice = null;
	public BluetoothDevice bluetoothDevice = null;

	@TargetApi(18)
	public FastBLEManager(Context c) {
		handler = new Handler();
		context = c;
		// 获得蓝牙适配器
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bleAdapter = bluetoothManager.getAdapter();

		// A null adapter means the hardware has no BLE support; the only reaction here is the
		// toast.
		if (bleAdapter == null) {
			Toast.makeText(c, "不支持ble蓝牙4.0", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断蓝牙是否打开，如果没有打开，则提示打开蓝牙。
	 * 
	 * @param activity
	 * @return 蓝牙未打开时返回 true，已打开时返回 false
	 */
	public boolean needEnable(Activity activity) {
		// Returns true when the enable dialog was launched; the user's answer comes back through
		// the activity's onActivityResult, which onRequestResult handles.
		boolean needEnable = true;
		if (!bleAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(enableBtIntent, REQUEST_CODE);
		} else {
			needEnable = false;
		}
		return needEnable;
	}

	/**
	 * 本机蓝牙是否开启
	 * 
	 * @return
	 */
	public boolean isBleOpen() {
		return bleAdapter.isEnabled();
	}

	/**
	 * 返回扫描的蓝牙的设备
	 * 
	 * @return
	 */
	public ArrayList<BluetoothDevice> getScanBluetoothDevices() {
		return scanBlueDeviceArray;
	}

	/**
	 * A cancelled enable request with REQUEST_CODE finishes the activity, so the context given to
	 * the constructor must be an Activity for the cast to succeed.
	 */
	public void onRequestResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_CANCELED) {
				((Activity) context).finish();
			}
		}
	}

	/**
	 * 扫描周围蓝牙设备，当扫描到新的蓝牙设备时加入到一个数组里面，需要注意调用 stopScanBluetoothDevice()
	 * 方法来结束扫描。建议使用此方法定期的扫描设备，而不是一直扫描设备。否则会耗电。
	 * 
	 */
	public void startScanBluetoothDevice(int scantime) {
		// Clearing the list makes devices seen in an earlier scan get reported again.
		scanBlueDeviceArray = new ArrayList<BluetoothDevice>();
		handler.removeCallbacksAndMessages(null); // an earlier scan's stop timer must not end this one

		// scantime is in seconds, so 5 gives a 5000 ms timer; zero or negative posts no timer and
		// the scan runs until stopScanBluetoothDevice is called.
		if (scantime >= 1) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					stopScanBluetoothDevice();
				}
			}, scantime * 1000);
		}

		isScanning = true;

		bleAdapter.startLeScan(bleScanCallback);
		if (listener != null) {
			listener.FastBLEManageStartScan();
		}
	}

	/**
	 * 扫描周围蓝牙设备，当扫描到新的蓝牙设备时加入到一个数组里面，需要注意调用 stopScanBluetoothDevice()
	 * 方法来结束扫描。建议使用此方法定期的扫描设备，而不是一直扫描设备。否则会耗电。扫描时间默认为10s
	 * 
	 */
	public void startScanBluetoothDevice() {
		scanBlueDeviceArray = new ArrayList<BluetoothDevice>();
		handler.removeCallbacksAndMessages(null); // an earlier scan's stop timer must not end this one
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				stopScanBluetoothDevice();
			}
		}, SCAN_TIME);

		isScanning = true;
		bleAdapter.startLeScan(bleScanCallback);
		if (listener != null) {
			listener.FastBLEManageStartScan();
		}
	}

	/**
	 * 停止蓝牙扫描设备。
	 */
	public void stopScanBluetoothDevice() {
		// The guard means a timer that fires after a manual stop does nothing, and the listener
		// gets only one stop event.
		if (isScanning) {
			isScanning = false;
			bleAdapter.stopLeScan(bleScanCallback);
			if (listener != null) {
				listener.FastBLEManageStopScan();
			}
		}
	}

	/**
	 * Posting to the handler moves list updates and listener calls onto the thread whose looper
	 * created the manager.
	 */
	private BluetoothAdapter.LeScanCallback bleScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Duplicates are judged by BluetoothDevice equality, so the listener sees each
					// device once per scan, with the rssi and scan record of its first
					// advertisement only.
					if (!scanBlueDeviceArray.contains(device)) {
						scanBlueDeviceArray.add(device);
						if (listener != null) {
							listener.FastBLEManageListener(device, rssi,
									scanRecord);
						}
					}
				}
			});
		}
	};

	/**
	 * 添加扫描监听
	 * 
	 * @param lis
	 */
	public void setFastBLEManagerListener(FastManageListener lis) {
		listener = lis;
	}

	/**
	 * 提供扫描蓝牙监听的接口
	 * 
	 */
	public interface FastManageListener {
		public void FastBLEManageListener(BluetoothDevice device, int rssi,
				byte[] scanRecord);

		public void FastBLEManageStartScan();

		public void FastBLEManageStopScan();
	}

	/**
	 * 初始化CubicBLEDevice
	 * 
	 * @param context
	 * @param device
	 */
	public void initCubicBLEDevice(Context context, BluetoothDevice device) {
		// This does not disconnect a device already held; connect calls disconnect first for that
		// reason.
		cubicBLEDevice = new CubicBLEDevice(context, device);
		this.bluetoothDevice = device;
	}

	/**
	 * 连接设备
	 */
	public void connect(BLEDevice.FastBLEBroadcastReceiver delegate) {
		// Does nothing until initCubicBLEDevice has set bluetoothDevice; otherwise rebuilds the
		// device with the manager's own context and attaches the delegate.
		if (bluetoothDevice != null) {
			disconnect();
			initCubicBLEDevice(context, bluetoothDevice);
			cubicBLEDevice.setBLEBroadcastDelegate(delegate);
		}
	}

	/**
	 * 和设备断开连接
	 */
	public void disconnect() {
		// Nulling the field makes later reads and writes log instead of forwarding, and makes
		// getBLEDeviceState report false.
		if (cubicBLEDevice != null) {
			cubicBLEDevice.disconnectedDevice();
			cubicBLEDevice = null;
		}
	}

	/**
	 * 判断是否连接
	 * 
	 * @return
	 */
	public boolean getBLEDeviceState() {
		return cubicBLEDevice != null ? cubicBLEDevice.getState() : false;
	}

	/**
	 * 设置广播监听
	 * 
	 * @param delegate
	 */
	public void setBLEBroadcastDelegate(
			BLEDevice.FastBLEBroadcastReceiver delegate) {
		if (cubicBLEDevice != null) {
			cubicBLEDevice.setBLEBroadcastDelegate(delegate);
		}
	}

	/**
	 * 向设备写入数据
	 * 
	 * @param serviceUUID
	 * @param charUUID
	 * @param data
	 */
	@Override
	public void writeValue(String serviceUUID, String charUUID, byte[] data) {
		// These forwards never throw when nothing is held; the call is dropped after a debug log.
		if (cubicBLEDevice != null) {
			cubicBLEDevice.writeValue(serviceUUID, charUUID, data);
		} else {
			Log.d("writeValue", "write cubicBLEDevice is null");
		}
	}

	/**
	 * 向设备写入String
	 * 
	 * @param serviceUUID
	 * @param charUUID
	 * @param writeString
	 */
	@Override
	public void writeValue(String serviceUUID, String charUUID,
			String writeString) {
		if (cubicBLEDevice != null) {
			cubicBLEDevice.writeValue(serviceUUID, charUUID, writeString);
		} else {
			Log.d("writeValue", "write cubicBLEDevice is null");
		}
	}

	/**
	 * 读取设备中的数据
	 * 
	 * @param serviceUUID
	 * @param charUUID
	 */
	@Override
	public void readValue(String serviceUUID, String charUUID) {
		if (cubicBLEDevice != null) {
			cubicBLEDevice.readValue(serviceUUID, charUUID);
		} else {
			Log.d("readValue", "read cubicBLEDevice is null");
		}
	}

	/**
	 * 设置特征值通知
	 * 
	 * @param serviceUUID
	 * @param charUUID
	 * @param enabled
	 *            true is to listen, false otherwise
	 */
	@Override
	public void setNotification(String serviceUUID, String charUUID,
			boolean enabled) {
		if (cubicBLEDevice != null) {
			cubicBLEDevice.setNotification(serviceUUID, charUUID, enabled);
		} else {
			Log.d("setNotification", "notification cubicBLEDevice is null");
		}
	}
}
