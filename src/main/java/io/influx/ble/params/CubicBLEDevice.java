/*
 * Keeps a device's GATT characteristics in a map keyed by short service and characteristic UUIDs,
 * rebuilt each time discoverCharacteristicsFromService runs after service discovery. The read,
 * write and notification calls look a characteristic up by those keys and hand it to the BLEDevice
 * methods. Once the map is built, a characteristic whose short UUID is "fc64" is passed to
 * checkUUID.
 */
package io.influx.ble.params;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device FastBLEManager works with. Once services are discovered its characteristics are kept
 * by 16-bit short UUIDs ("1880" service, "2a80" characteristic), which the read, write and
 * notification calls take.
 */
@TargetApi(18)
public class CubicBLEDevice extends BLEDevice {

	/**
	 * Each key is the service short UUID followed by the characteristic short UUID, so "1880" and
	 * "2a80" give "18802a80". A later characteristic with the same pair replaces the earlier one.
	 */
	private Map<String, BluetoothGattCharacteristic> characteristicMap = new HashMap<String, BluetoothGattCharacteristic>();

	public CubicBLEDevice(Context context, BluetoothDevice device) {
		super(context, device);
	}

	@Override
	protected void discoverCharacteristicsFromService() {
		List<BluetoothGattService> services = getBLEGattServices();
		if (services == null) {
			// A null service list returns before the clear, so the previous map stays as it was.
			return;
		}
		characteristicMap.clear();
		BluetoothGattCharacteristic checkCharacteristic = null;
		for (BluetoothGattService service : services) {
			// UUID.toString gives the lower-case "0000xxxx-0000-1000-8000-00805f9b34fb" form, and
			// characters 4 to 7 are the 16-bit part, so "00001880-..." yields "1880". Callers must
			// therefore pass lower-case hex.
			String serviceUUID = service.getUuid().toString().substring(4, 8); // 16位短UUID
			for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
				String charUUID = characteristic.getUuid().toString().substring(4, 8);
				characteristicMap.put(serviceUUID + charUUID, characteristic);
				if (charUUID.equals("fc64")) {
					// If more than one characteristic matches, the last one found is checked.
					checkCharacteristic = characteristic;
				}
			}
		}
		// 设备验证
		if (checkCharacteristic != null) {
			checkUUID(checkCharacteristic);
		}
	}

	// 未发现的特征值为 null，由 BLEDevice 的读写方法记录
	private BluetoothGattCharacteristic getCharacteristic(String serviceUUID, String charUUID) {
		return characteristicMap.get(serviceUUID + charUUID);
	}

	public void writeValue(String serviceUUID, String charUUID, byte[] data) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, charUUID);
		if (characteristic != null) {
			characteristic.setValue(data);
		}
		writeValue(characteristic);
	}

	public void writeValue(String serviceUUID, String charUUID, String writeString) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, charUUID);
		if (characteristic != null) {
			characteristic.setValue(writeString);
		}
		writeValue(characteristic);
	}

	public void readValue(String serviceUUID, String charUUID) {
		readValue(getCharacteristic(serviceUUID, charUUID));
	}

	public void setNotification(String serviceUUID, String charUUID, boolean enabled) {
		setCharacteristicNotification(getCharacteristic(serviceUUID, charUUID), enabled);
	}
}
