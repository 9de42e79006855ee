/*
 * Base for a connected BLE peripheral. It binds to FastBLEService, listens for the service's GATT
 * broadcasts and forwards read, write and notification requests for its device. On binding, the
 * device is handed to the service. Broadcasts then set the connection state, start characteristic
 * discovery in the subclass and pass data on. Every matched broadcast also reaches the delegate. A
 * challenge-response check writes a checksum-encoded request and reads back 200 ms later. The
 * reply arrives as a data broadcast on short UUID fc64 and is checked against the stored random
 * challenge.
 */
package io.influx.ble.params;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import io.influx.ble.service.FastBLEService;
import io.influx.ble.tools.Tools;

import java.util.Calendar;
import java.util.List;

/**
 * Base class for BLE device. Subclasses implement
 * discoverCharacteristicsFromService() to define concrete devices.
 */
@TargetApi(18)
public abstract class BLEDevice {

	/**
	 * Plain payload length; encoded frames carry one extra leading checksum byte, giving 10.
	 */
	public static final byte WN_AES64_CHECK_LENGTH = 9;
	/**
	 * Static, so the switch affects every instance, both when a request is encoded and when a
	 * reply is decoded.
	 */
	public static boolean ENABLE_ENCODE = true;
	public static final int CheckRequest = 153;
	public static final int CheckFailed = 71;
	public static final int CheckSucceed = 36;
	protected Context context = null;
	public String deviceName = null;
	public String deviceMac = null;

	/**
	 * Bit table for crc_checksum: when bit k of an input byte is set, entry k is XORed in, so it
	 * needs at least 8 entries.
	 */
	protected static final byte CRCPASSWORD[] = { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };

	/**
	 * Null until onServiceConnected runs and again after disconnectedDevice; methods that use it
	 * need the binding to be complete.
	 */
	protected FastBLEService bleService = null;
	public BluetoothDevice device = null;
	public FastBLEBroadcastReceiver delegate = null;

	/**
	 * The device must be non-null; the receiver is registered before binding so that broadcasts
	 * from the new service are not missed.
	 */
	public BLEDevice(Context context, BluetoothDevice device) {
		this.device = device;
		deviceName = this.device.getName();// 蓝牙设备的名字
		deviceMac = this.device.getAddress();// 获取蓝牙设备物理的地址
		this.context = context;
		registerReceiver();

		// serviceIntent acts as a bound flag: non-null means a bind was requested, and
		// disconnectedDevice clears it so connectedDevice can bind again.
		if (serviceIntent == null) {
			serviceIntent = new Intent(this.context, FastBLEService.class);
			this.context.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void setBLEBroadcastDelegate(FastBLEBroadcastReceiver delegate) {
		this.delegate = delegate;
	}

	/**
	 * 从设备中读取数据
	 * 
	 * @param characteristic
	 */
	public final void readValue(BluetoothGattCharacteristic characteristic) {
		// A null characteristic is logged and ignored here, as it is in writeValue and
		// setCharacteristicNotification.
		if (characteristic == null) {
			Log.w("fastdev", "55555555555 readValue characteristic is null");
			return;
		}
		bleService.readValue(device, characteristic);
	}

	/**
	 * 向设备发送数据
	 * 
	 * @param characteristic
	 */
	public final void writeValue(
			final BluetoothGattCharacteristic characteristic) {
		if (characteristic == null) {
			Log.w("fastdev", "55555555555 writeValue characteristic is null");
			return;
		}
		Log.d("fastdev",
				"charaterUUID write is success  : "
						+ characteristic.getUuid().toString());
		bleService.writeValue(device, characteristic);
	}

	/**
	 * 添加监听
	 * 
	 * @param characteristic
	 * @param enabled
	 *            监听或者不监听
	 */
	public final void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (characteristic == null) {
			Log.w("fastdev", "55555555555 Notification characteristic is null");
			return;
		}
		bleService.setCharacteristicNotification(device, characteristic,
				enabled);
	}

	/**
	 * On connect, takes the service from its LocalBinder and registers this device with it; on
	 * loss, drops the reference.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
			Log.w("fastdev", "bbbbbbbbbbb gatt is onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bleService = ((FastBLEService.LocalBinder) service).getService();
			bleService.initBluetoothDevice(device);
			Log.w("fastdev", "bbbbbbbbbbb gatt is init");
		}
	};
	private int disconnectCount = 0;

	/**
	 * Disconnects GATT while the service is still referenced, then unregisters and unbinds; the
	 * receiver must still be registered, or unregisterReceiver throws IllegalArgumentException.
	 */
	public void disconnectedDevice() {
		if (bleService != null) {
			bleService.disconnect(device);
		}
		context.unregisterReceiver(gattUpdateReceiver);
		context.unbindService(serviceConnection);
		bleService = null;
		serviceIntent = null;

	}

	Intent serviceIntent;

	public void connectedDevice(BluetoothDevice device) {
		registerReceiver(); // 注册广播
		if (serviceIntent == null) {
			serviceIntent = new Intent(context, FastBLEService.class);
			context.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// Until the binding completes, onServiceConnected connects the device.
		if (bleService != null) {
			bleService.connect(device);
		}
	}

	/**
	 * Leaves bleService and serviceIntent set, so a later connectedDevice will not bind again.
	 */
	public void closeDevice() {
		unregisterReceiver(); // 销毁广播
		context.unbindService(serviceConnection);
	}

	/**
	 * 获取服务值
	 */
	public List<BluetoothGattService> getBLEGattServices() {
		return bleService.getSupportedGattServices(device);
	}

	/**
	 * 发现特征值
	 */
	protected abstract void discoverCharacteristicsFromService();

	/**
	 * Subclasses may override this to listen for more actions.
	 */
	protected IntentFilter bleIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FastBLEService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(FastBLEService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(FastBLEService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(FastBLEService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(FastBLEService.ACTION_RSSI);
		intentFilter.addAction(FastBLEService.ACTION_GATT_CONNECTING);

		return intentFilter;
	}

	/**
	 * 注册广播事件。
	 */
	public void registerReceiver() {
		context.registerReceiver(gattUpdateReceiver, bleIntentFilter());
	}

	/**
	 * 注销广播事件。
	 */
	public void unregisterReceiver() {
		context.unregisterReceiver(gattUpdateReceiver);
	}

	/**
	 * Written only by the receiver: true after ACTION_GATT_CONNECTED, false after
	 * ACTION_GATT_DISCONNECTED.
	 */
	private boolean state = false;

	public boolean getState() {
		return state;
	}

	private BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {

		public void onReceive(final Context context, Intent intent) {

			// Passed unchanged to the delegate for non-data actions, so it may be null there.
			String uuid = intent.getStringExtra(FastBLEService.EXTRA_CHARACTERISTIC);

			if (FastBLEService.ACTION_GATT_CONNECTED.equals(intent.getAction())) {
				Log.d("fastdev", " connect is succed");
				disconnectCount = 0;
				state = true;
			} else if (FastBLEService.ACTION_GATT_DISCONNECTED.equals(intent
					.getAction())) {
				state = false;
			} else if (FastBLEService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(intent.getAction())) {
				// 发现特征值
				discoverCharacteristicsFromService();
			} else if (FastBLEService.ACTION_DATA_AVAILABLE.equals(intent
					.getAction())) {
				// A data broadcast without a byte payload returns early, so the delegate is not
				// called.
				if (intent.getByteArrayExtra(FastBLEService.EXTRA_DATA) == null) {
					Toast.makeText(context, "ble设备无数据返回",
							Toast.LENGTH_LONG).show();
					return;
				} else {
					// Characters 4 to 7 of a full UUID string hold the 16-bit short UUID, so
					// "0000fc64-0000-1000-8000-00805f9b34fb" becomes "fc64", and the delegate
					// receives that short form.
					uuid = uuid.substring(4, 8); // 16位短UUID
					Log.d("fastdev", "uuid  " + uuid);
					// Only replies on fc64 are verified, and the outcome is only logged.
					if (uuid.equals("fc64")) {
						byte checkData[] = intent
								.getByteArrayExtra(FastBLEService.EXTRA_DATA);
						Log.d("fastdev", "checkuuid " + Tools.byte2Hex(checkData));
						checkVerificationCode(checkData);
					}

				}
			}
			// Runs after the internal handling, so the delegate sees the updated state.
			if (delegate != null) {
				delegate.onReceive(context, intent, device.getAddress(), uuid);
			}
		}
	};

	public interface FastBLEBroadcastReceiver {

		public void onReceive(final Context context, Intent intent,
				String deviceAddress, String uuid);
	}

	// 获取系统时间
	protected byte[] getSystemTime() {
		// Seven bytes: the year low byte then high byte, then month, day, 24-hour hour, minute and
		// second; Calendar.MONTH counts from 0, so January is sent as 1.
		byte[] cal = new byte[7];

		Calendar calendar = Calendar.getInstance();
		cal[0] = (byte) (calendar.get(Calendar.YEAR) & 0xff);
		cal[1] = (byte) (calendar.get(Calendar.YEAR) >> 8 & 0xff);
		cal[2] = (byte) (calendar.get(Calendar.MONTH) + 1 & 0xff);
		cal[3] = (byte) (calendar.get(Calendar.DAY_OF_MONTH) & 0xff);
		cal[4] = (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xff);
		cal[5] = (byte) (calendar.get(Calendar.MINUTE) & 0xff);
		cal[6] = (byte) (calendar.get(Calendar.SECOND) & 0xff);
		Log.d("fastdev", "33333333   " + Tools.byte2Hex(cal));
		return cal;
	}

	/**
	 * Shared with checkVerificationCode; a new check overwrites it, so only the reply to the
	 * latest challenge can match.
	 */
	private int randomNumber;

	protected void checkUUID(final BluetoothGattCharacteristic characteristic) {

		Log.d("fastdev", "6666  :" + characteristic.getUuid());
		// Ranges from 0 to 9999, so it fits in 16 bits: 4660 gives hi 0x12 and lo 0x34.
		randomNumber = (int) (Math.random() * 10000);
		Log.d("fastdev", "6666   随机数 ： ran " + randomNumber);
		Log.d("fastdev", "6666   随机数 ： hi  " + ((randomNumber >> 8) & 0xFF));
		Log.d("fastdev", "6666   随机数 ： lo  " + (randomNumber & 0xFF));
		byte hi = (byte) ((randomNumber >> 8) & 0xFF);
		byte lo = (byte) (randomNumber & 0xFF);

		byte[] encodeData = new byte[WN_AES64_CHECK_LENGTH + 1];
		byte[] decodeData = new byte[WN_AES64_CHECK_LENGTH + 1];
		if (ENABLE_ENCODE) {
			// Request code, challenge hi and lo, then six fixed bytes: nine bytes in all.
			decodeData = new byte[] { (byte) CheckRequest, hi, lo, 0x12, 0x23, 0x34,
					0x45, 0x56, 0x67 };
			// Fills all 10 bytes of encodeData: the checksum at index 0, then each plain byte
			// XORed with it.
			encodeArray(WN_AES64_CHECK_LENGTH, encodeData, decodeData);
			Log.d("fastdev", "6666  write:   " + Tools.byte2Hex(encodeData));
			characteristic.setValue(encodeData);
			writeValue(characteristic);
		} else {
			decodeData = new byte[] { (byte) CheckRequest, hi, lo, 0x12, 0x23, 0x34,
					0x45, 0x56, 0x67 };
			encodeData = decodeData;
			characteristic.setValue(encodeData);
			writeValue(characteristic);

		}

		// The handler uses the calling thread's looper; the delayed read's result returns through
		// the broadcast receiver, not here.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				readValue(characteristic);
			}
		}, 200);

		// Runs before the delayed read, so it logs the value just set.
		Log.d("fastdev",
				"6666  read：  " + Tools.byte2Hex(characteristic.getValue()));
	}

	/**
	 * Success needs a valid checksum, CheckSucceed as the first byte, and bytes 1 and 2 equal to
	 * the challenge bytes inverted: challenge 0x1234 expects 0xED and 0xCB. An encoded packet
	 * needs at least 10 bytes, and a raw one at least 3.
	 */
	private final void checkVerificationCode(byte[] packet) {
		byte[] decodeArray = new byte[WN_AES64_CHECK_LENGTH];
		boolean moreCheck = true;
		if (ENABLE_ENCODE) {
			moreCheck = decodeArray(WN_AES64_CHECK_LENGTH, packet, decodeArray);
		} else {
			decodeArray = packet;
		}
		if (moreCheck) {

			if (decodeArray[0] == CheckSucceed) {

				byte hi = (byte) ((randomNumber >> 8) & 0xFF);
				byte lo = (byte) (randomNumber & 0xFF);

				// & binds tighter than ^, so this is a plain XOR with 0xFF, a bitwise inversion.
				decodeArray[1] = (byte) (decodeArray[1] ^ 0xFF & 0xff);
				decodeArray[2] = (byte) (decodeArray[2] ^ 0xFF & 0xff);
				if (hi == decodeArray[1] && lo == decodeArray[2]) {
					Log.d("fastdev", "check Device is true");
				} else {
					Log.d("fastdev", "check is false");
				}
			} else {
				Log.d("fastdev", "check is false");
			}
		} else {
			Log.d("fastdev", "check is false");
		}
	}

	/**
	 * With checksum c, each plain byte p is sent as p ^ c; XORing with c again restores p.
	 */
	private void encodeArray(byte length, byte[] arrayEncode, byte[] arrayDecode) {
		byte checkOut = crc_checksum(length, arrayDecode);
		arrayEncode[0] = checkOut;
		for (int i = 0; i < length; i++) {
			arrayEncode[i + 1] = (byte) ((arrayDecode[i] ^ checkOut) & 0xff);
		}
	}

	/**
	 * Reverses encodeArray: XORs bytes 1 to length with byte 0, recomputes the checksum over the
	 * result and returns true only if it equals byte 0.
	 */
	protected boolean decodeArray(byte length, byte[] arrayEncode,
			byte[] arrayDecode) {
		byte checkOut;
		boolean checkcase = false;
		for (int i = 0; i < length; i++) {
			arrayDecode[i] = (byte) ((arrayEncode[0] ^ arrayEncode[i + 1]) & 0xff);
		}
		checkOut = crc_checksum(length, arrayDecode);
		if (checkOut == arrayEncode[0]) {
			checkcase = true;
		}
		return checkcase;
	}

	/**
	 * The result is the XOR of the table entries picked by every set bit of every byte, lowest bit
	 * first; the sign-extending shift only fills high bits, so step k still tests original bit k.
	 */
	private byte crc_checksum(byte length, byte[] array) {
		byte CRC_Checkout = 0;
		byte CRC_Temp = 0;
		for (int i = 0; i < length; i++) {
			CRC_Temp = array[i];
			for (int k = 0; k < 8; k++) {
				byte temp = (byte) ((CRC_Temp & 0x01) & 0xff);
				if (temp == 01) {
					CRC_Checkout = (byte) ((CRCPASSWORD[k] ^ CRC_Checkout) & 0xff);
				}
				CRC_Temp = (byte) ((CRC_Temp) >> 1 & 0xff);
			}
		}
		return CRC_Checkout;
	}
}
