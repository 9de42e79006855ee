/*
 * Runs the GATT side of the library as a bound service. Each device's BluetoothGatt is kept in
 * gattMap under the device address; it is created on the first connect, then closed and dropped on
 * disconnect. Read, write and notification requests look the connection up by address, and only
 * log and return when there is none. Results come back through gattCallback, which starts service
 * discovery on connect and turns each event into a broadcast intent. Clients register for the
 * ACTION_ constants and call getSupportedGattServices once services are discovered.
 */
package io.influx.ble.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Bound service holding one GATT connection per device address. GATT events are sent on as the
 * com.fastdev.ble.service.* broadcasts that BLEDevice registers for.
 */
@TargetApi(18)
public class FastBLEService extends Service {

	/**
	 * Sent from connect before any connection attempt, whether the GATT is new or reused.
	 */
	public static final String ACTION_GATT_CONNECTING = "com.fastdev.ble.service.ACTION_GATT_CONNECTING";
	public static final String ACTION_GATT_CONNECTED = "com.fastdev.ble.service.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.fastdev.ble.service.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.fastdev.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
	/**
	 * Sent both for read results and for notified changes, with EXTRA_DATA and
	 * EXTRA_CHARACTERISTIC attached.
	 */
	public static final String ACTION_DATA_AVAILABLE = "com.fastdev.ble.service.ACTION_DATA_AVAILABLE";
	public static final String ACTION_RSSI = "com.fastdev.ble.service.RSSI";
	public static final String EXTRA_DATA = "com.fastdev.ble.service.EXTRA_DATA";
	/**
	 * Holds the full 128-bit UUID string, not the short form that CubicBLEDevice keys on.
	 */
	public static final String EXTRA_CHARACTERISTIC = "com.fastdev.ble.service.characteristic";
	public static final String EXTRA_RSSI = "com.fastdev.ble.service.EXTRA_RSSI";

	// 特征值的通知开关描述符
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder binder = new LocalBinder();
	/**
	 * Holds one GATT per device address. An entry stays until disconnect removes it, so a
	 * reconnect reuses it.
	 */
	private final Map<String, BluetoothGatt> gattMap = new HashMap<String, BluetoothGatt>();

	public class LocalBinder extends Binder {
		/**
		 * Callers bind, cast the returned IBinder to LocalBinder and call this to reach the
		 * service within the same process.
		 */
		public FastBLEService getService() {
			return FastBLEService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 初始化设备，打开与设备的GATT连接
	 * 
	 * @param device
	 */
	public void initBluetoothDevice(BluetoothDevice device) {
		connect(device);
	}

	/**
	 * 连接设备，已有连接时重新连接
	 * 
	 * @param device
	 */
	public void connect(BluetoothDevice device) {
		broadcastUpdate(ACTION_GATT_CONNECTING);
		BluetoothGatt gatt = gattMap.get(device.getAddress());
		if (gatt != null) {
			gatt.connect();
		} else {
			// With autoConnect false this makes a direct connection attempt; the outcome arrives
			// in gattCallback.onConnectionStateChange.
			gatt = device.connectGatt(this, false, gattCallback);
			gattMap.put(device.getAddress(), gatt);
		}
	}

	/**
	 * 断开连接并释放GATT
	 * 
	 * @param device
	 */
	public void disconnect(BluetoothDevice device) {
		// The entry is removed first, so a later connect builds a fresh GATT instead of reusing
		// the closed one.
		BluetoothGatt gatt = gattMap.remove(device.getAddress());
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	public void readValue(BluetoothDevice device,
			BluetoothGattCharacteristic characteristic) {
		BluetoothGatt gatt = gattMap.get(device.getAddress());
		if (gatt == null) {
			Log.w("fastdev", "readValue gatt is null");
			return;
		}
		gatt.readCharacteristic(characteristic);
	}

	public void writeValue(BluetoothDevice device,
			BluetoothGattCharacteristic characteristic) {
		BluetoothGatt gatt = gattMap.get(device.getAddress());
		if (gatt == null) {
			Log.w("fastdev", "writeValue gatt is null");
			return;
		}
		gatt.writeCharacteristic(characteristic);
	}

	public void setCharacteristicNotification(BluetoothDevice device,
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		BluetoothGatt gatt = gattMap.get(device.getAddress());
		if (gatt == null) {
			Log.w("fastdev", "setCharacteristicNotification gatt is null");
			return;
		}
		// Enabling this locally only routes notifications to gattCallback. The device starts
		// sending them once the client configuration descriptor is written below.
		gatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	public List<BluetoothGattService> getSupportedGattServices(
			BluetoothDevice device) {
		BluetoothGatt gatt = gattMap.get(device.getAddress());
		if (gatt == null) {
			// Returns null, not an empty list, when this service holds no connection for the
			// device.
			return null;
		}
		return gatt.getServices();
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// The discovery result comes back in onServicesDiscovered, which is the broadcast
				// clients wait for before using characteristics.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w("fastdev", "onServicesDiscovered status: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Forwarded with no status check, since this callback carries no status.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Intent intent = new Intent(ACTION_RSSI);
				intent.putExtra(EXTRA_RSSI, rssi);
				sendBroadcast(intent);
			}
		}
	};

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastUpdate(String action,
			BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);
		// getValue holds the bytes just read or notified. The intent names no device, so receivers
		// can tell connections apart only by characteristic UUID.
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		intent.putExtra(EXTRA_CHARACTERISTIC, characteristic.getUuid().toString());
		sendBroadcast(intent);
	}
}
