/*
 * Drives the device-binding flow through the real activities under Robolectric. Each test starts
 * at StartActivity and presses its bind button to reach BindActivity, then feeds fake LE
 * advertisements or lets the scan run out. The helpers chain together, so scanWatch() continues
 * from the screen bind() ends on. next(...) is called with the activity class each step should
 * lead to. The tests check which screen follows, what is stored through UserService, and which
 * earlier activities finish along the way.
 */
package io.influx.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import io.influx.library.basic.BasicActivity;
import io.influx.sport.activity.*;
import io.influx.sport.activity.u8.UMFragment;
import io.influx.sport.activity.watch.SelectSexActivity;
import io.influx.sport.ble.watch.WatchDevice;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BindTest extends AppHost {

    /**
     * MAC of the advertised watch; the tests check that it reaches the device list, the GATT
     * connection and the stored user.
     */
    static final String MAC = "00:11:22:33:44:55";

    /** StartActivity's bind button, as the user reaches the scan. */
    private BindActivity bind() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The bind button slides in over the first seconds, so 3000 ms are idled before it is
        // clicked; LaunchTest checks the slide itself.
        idle(3000);
        start.findViewById(R.id.activity_start_button).performClick();
        return next(BindActivity.class);
    }

    /**
     * LE scan callbacks currently registered on the shadow adapter: one entry means a scan is
     * running, and none means it has stopped.
     */
    private java.util.Set<BluetoothAdapter.LeScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
    }

    /** A scan that finds a band and the watch. */
    private SelectDeviceActivity scanWatch() {
        bind();
        // A band and the watch are both advertised before the ten-second scan ends, so
        // SelectDeviceActivity is reached with results.
        advertise(device("66:55:44:33:22:11", "Band"));
        advertise(device(MAC, "Watch"));
        idle(10_000);
        return next(SelectDeviceActivity.class);
    }

    @Test
    public void scan() {
        BindActivity bind = bind();
        // Reaching BindActivity starts exactly one scan.
        assertEquals(1, scans().size());
        // At 9 s the scan is still running and nothing has opened. The next 1000 ms reach the 10 s
        // limit, which stops the scan and, with no device seen, opens ConfirmConnectActivity.
        idle(9_000);
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(1_000);
        assertTrue(scans().isEmpty());
        next(ConfirmConnectActivity.class);

        // Restart begins a fresh scan from the same BindActivity. One advertised watch then yields
        // SelectDeviceActivity and finishes BindActivity.
        bind.findViewById(R.id.activity_bind_restart_button).performClick();
        assertEquals(1, scans().size());
        advertise(device(MAC, "Watch"));
        idle(10_000);
        SelectDeviceActivity select = next(SelectDeviceActivity.class);
        assertTrue(bind.isFinishing());
        // Found devices travel as the serializable LIST extra, and the select screen's adapter
        // shows the same MAC in its first row.
        List<WatchDevice> list = (List<WatchDevice>) select.getIntent().getSerializableExtra("LIST");
        assertEquals(1, list.size());
        assertEquals("Watch", list.get(0).getName());
        assertEquals(MAC, list.get(0).getDevice().getAddress());
        ListView rows = select.findViewById(R.id.activity_confirm_connect_devicelist);
        TextView mac = rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_device_mac);
        assertEquals(MAC, mac.getText().toString());

        // Second round: a fresh BindActivity times out and restarts. After 500 ms its bottom panel
        // is fully opaque, and the pass button is pressed.
        bind = bind();
        idle(10_000);
        next(ConfirmConnectActivity.class);
        bind.findViewById(R.id.activity_bind_restart_button).performClick();
        idle(500);
        assertEquals(1f, bind.findViewById(R.id.activity_bind_bottom).getAlpha(), 0);
        bind.findViewById(R.id.activity_bind_button_pass).performClick();
        next(SelectSexActivity.class);
        // Skipping to SelectSexActivity must leave no pending scan result: after a full scan
        // period, no further activity starts.
        idle(10_000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Third round: cancel returns to StartActivity, and a watch advertised afterwards opens
        // nothing, so cancelling ends the scan.
        bind = bind();
        bind.findViewById(R.id.activity_bind_cancel_button).performClick();
        next(StartActivity.class);
        advertise(device(MAC, "Watch"));
        idle(10_000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bindWatch() {
        SelectDeviceActivity select = scanWatch();
        // Choosing the first device image connects to the watch, with a progress dialog shown
        // until the GATT connection is accepted.
        select.findViewById(R.id.activity_select_device_image_1).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        BluetoothGatt gatt = acceptConnection(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        assertFalse(progress.isShowing());
        // After connecting, notifications are enabled on characteristic 2a80 of service 1880
        // through its 2902 descriptor; the bytes written to the GATT are checked too.
        BluetoothGattDescriptor ccc = gatt.getService(uuid("1880")).getCharacteristic(uuid("2a80"))
                .getDescriptor(uuid("2902"));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ccc.getValue());
        assertEquals("0100", written(gatt));
        // The binding is stored as device WATCH together with the watch's MAC.
        User user = new UserService().get();
        assertEquals("WATCH", user.getDevice());
        assertEquals(MAC, user.getDeviceMac());

        // The success screen's next button leads to SelectSexActivity and finishes the success
        // screen.
        Activity ok = next(ConnectDeviceOkActivity.class);
        ok.findViewById(R.id.activity_connect_device_ok_next_button).performClick();
        next(SelectSexActivity.class);
        assertTrue(ok.isFinishing());
    }

    @Test
    public void bindU8() {
        // No device is advertised, so the scan runs out into ConfirmConnectActivity, whose U8
        // button asks in a dialog.
        BindActivity bind = bind();
        idle(10_000);
        ConfirmConnectActivity confirm = next(ConfirmConnectActivity.class);
        confirm.findViewById(R.id.activity_confirm_connect_u8).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button only opens the system Bluetooth settings; no device is stored yet.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(new UserService().get().getDevice());

        // The same dialog is reached from SelectDeviceActivity's second image: positive again only
        // opens settings, and negative binds U8.
        bind.findViewById(R.id.activity_bind_restart_button).performClick();
        advertise(device(MAC, "Watch"));
        idle(10_000);
        SelectDeviceActivity select = next(SelectDeviceActivity.class);
        select.findViewById(R.id.activity_select_device_image_2).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("我已绑定", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Binding U8 finishes both choice screens and opens MainActivity on the U8 tab, showing
        // UMFragment.
        assertEquals("U8", new UserService().get().getDevice());
        assertTrue(confirm.isFinishing() && select.isFinishing());
        MainActivity main = next(MainActivity.class);
        assertEquals(MainActivity.U8_MAIN_ACTIVITY, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.U8_MAIN_ACTIVITY) instanceof UMFragment);

        // Pressing the image again creates no new alert dialog; the latest one is still the
        // earlier one.
        select.findViewById(R.id.activity_select_device_image_2).performClick();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // With the stored device cleared, binding U8 again from ConfirmConnectActivity finishes
        // the open MainActivity and opens a new one.
        new UserService().clearDevice();
        confirm.findViewById(R.id.activity_confirm_connect_u8).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals("U8", new UserService().get().getDevice());
        assertTrue(main.isFinishing());
        next(MainActivity.class);
        // With U8 already stored, the U8 button opens MainActivity directly and shows no dialog,
        // so the latest dialog stays the same.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.activity_confirm_connect_u8).performClick();
        Activity main2 = next(MainActivity.class);
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Cancel returns to StartActivity; afterwards every activity in BasicActivity.activityList
        // except that one must be finishing.
        confirm.findViewById(R.id.activity_confirm_connect_cancel_button).performClick();
        Activity start = next(StartActivity.class);
        assertTrue(main2.isFinishing());
        for (Activity a : BasicActivity.activityList) assertTrue(a == start || a.isFinishing());
    }
}
