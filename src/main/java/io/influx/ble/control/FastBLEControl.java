package io.influx.ble.control;

/**
 * Device-side operations, each addressing one characteristic by service UUID and characteristic
 * UUID strings; FastBLEManager forwards every call to its current CubicBLEDevice.
 */
public interface FastBLEControl {

	/**
	 * read character of data.
	 * 
	 * @param serviceUUID
	 * @param charUUID
	 */
	public abstract void readValue(String serviceUUID, String charUUID);

	/**
	 * write Date to BLE device.
	 * 
	 * @param serviceUUID
	 * @param charUUID
	 * @param data
	 */
	public abstract void writeValue(String serviceUUID, String charUUID, byte[] data);

	/**
	 * write String to BLE device.
	 * 
	 * @param serviceUUID
	 * @param charUUID
	 * @param data
	 *            String to write.
	 */
	public abstract void writeValue(String serviceUUID, String charUUID, String data);

	/**
	 * setup a character listener of a device.
	 * 
	 * @param serviceUUID
	 * @param charUUID
	 * @param enabled
	 *            true is to listen, false otherwise
	 */
	public abstract void setNotification(String serviceUUID, String charUUID, boolean enabled);
}
