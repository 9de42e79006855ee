/*
 * Lazily creates one shared FastBLEManager bound to the application instance; because getInstance
 * is synchronized, concurrent first calls cannot build two.
 */
package io.influx.sport.ble;

import io.influx.ble.control.FastBLEManager;
import io.influx.library.basic.BasicApplication;

public class BleSocketManager {

    public static FastBLEManager manager;

    public synchronized static FastBLEManager getInstance(){
        if(manager==null)manager = new FastBLEManager(BasicApplication.getInstance());
        return manager;
    }

}
