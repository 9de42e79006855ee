/*
 * Base for Robolectric tests of the app. Before each test it clears the app's static singletons
 * and sets up the host that StartActivity needs. Helpers then play the watch's side of Bluetooth
 * LE: appearing in a scan, accepting a GATT connection, notifying replies and reading back the
 * app's last write. Test bodies move time forward with idle() so posted work runs.
 */
package io.influx.sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.influx.ble.service.FastBLEService;
import io.influx.ble.tools.Tools;
import io.influx.library.basic.BasicActivity;
import io.influx.sport.db.model.RunData;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Test helper: the app's host as StartActivity needs it (Bluetooth LE, FastBLEService bound), the
 * app's statics reset between tests, and the watch's side of Bluetooth.
 */
public abstract class AppHost {

    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        // Each reset nulls a static field by reflection, so one test's singletons and cached state
        // cannot leak into the next. A renamed class or field makes every test fail here with a
        // reflection exception.
        reset("io.influx.sport.db.DBHelper", "dBHelper");
        reset("io.influx.sport.ble.BleSocketManager", "manager");
        reset("io.influx.sport.bean.UserInfoBean", "instance");
        reset("io.influx.library.initial.TaberUtils", "tabers");
        reset("io.influx.library.view.headsup.HeadsUpManager", "instant");
        reset("io.influx.library.basic.BasicAppConfig", "instance");
        reset("io.influx.sport.share.ShareManager", "mPlats");
        reset("cn.sharesdk.framework.ShareSDK", "platforms");
        // The static activity list is cleared for the same reason.
        BasicActivity.activityList.clear();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The service is created directly and its binder registered, so the app's bindService
        // receives this binder and no real service is started.
        FastBLEService service = Robolectric.buildService(FastBLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FastBLEService.class), service.onBind(null));
    }

    private static void reset(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that span.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen the app started last, as Android would, and checks its class. */
    protected <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the started intent, so
        // its extras reach the new screen as they would on a device.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static BluetoothDevice device(String mac, String name) {
        // The name is set on the shadow, because BluetoothDevice has no setter for it.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** The device shows up in the running scan. */
    protected static void advertise(BluetoothDevice device) {
        // Each registered scan callback receives the device with RSSI -60 and an empty scan
        // record. With no scan running, nothing happens.
        for (BluetoothAdapter.LeScanCallback callback
                : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        idle(10);
    }

    /** The watch accepts the app's connection and offers service 1880 with characteristic 2a80. */
    protected static BluetoothGatt acceptConnection(BluetoothDevice device) {
        // Idles first so the app's posted connect call has run. The newest GATT is taken because
        // each connect attempt adds one.
        idle(10);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(uuid("1880"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Characteristic 2a80 allows write and notify, and descriptor 2902 lets the app switch
        // notifications on.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid("2a80"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        // 300 ms lets service discovery and the app's follow-up writes run.
        idle(300);
        return gatt;
    }

    /** The watch notifies a reply, given as the app logs it ("68 83 07 ..."). */
    protected static void reply(BluetoothGatt gatt, String hex) {
        BluetoothGattCharacteristic characteristic =
                gatt.getService(uuid("1880")).getCharacteristic(uuid("2a80"));
        // The reply's spaces are removed first, so "68 83 07" is passed as "688307".
        characteristic.setValue(Tools.getBytesByString(hex.replace(" ", "")));
        // Calls the app's GATT callback directly, as a notification from the watch would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        idle(300);
    }

    /** What the app wrote to the watch last, as hex digits without spaces. */
    protected static String written(BluetoothGatt gatt) {
        // The spaces are removed, so tests compare against plain hex such as "688307".
        return Tools.byte2Hex(shadowOf(gatt).getLatestWrittenBytes()).replace(" ", "");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The values of stored or summed records, in order. */
    protected static List<Long> values(List<RunData> list) {
        List<Long> values = new ArrayList<>();
        for (RunData r : list) {
            values.add(r.getValue());
        }
        return values;
    }

    protected static UUID uuid(String shortUuid) {
        // Expands a 16-bit UUID into the Bluetooth base UUID, so "1880" becomes
        // 00001880-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }
}
