package io.influx.sport.ble.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * One scan result. It travels between screens as a Serializable extra, so it keeps the name and
 * MAC and gets the BluetoothDevice back from the adapter.
 */
public class WatchDevice implements Serializable {

    private String name;
    private String mac;
    private int rssi;
    /**
     * The scanRecord array is kept as given, not copied.
     */
    private byte[] scanRecord;

    public WatchDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.name = device.getName();
        this.mac = device.getAddress();
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public BluetoothDevice getDevice() {
        // Looked up again on each call from the stored MAC. getRemoteDevice throws
        // IllegalArgumentException for a MAC that is not valid.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }
}
