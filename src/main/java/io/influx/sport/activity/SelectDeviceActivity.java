/*
 * Lets the user pick a watch to pair from the device list passed in the launching intent under
 * "LIST". Tapping the OCT image connects the first entry named "Watch", and tapping a list row
 * connects that row's device. Both paths show a progress dialog and register this activity as the
 * BLE broadcast delegate on the shared BleSocketManager. When onReceive then reports discovered
 * services, the choice is saved as "WATCH" with its MAC and ConnectDeviceOkActivity opens. The U8
 * image shows a dialog that either opens system Bluetooth settings or saves "U8" and restarts at
 * MainActivity.
 */
package io.influx.sport.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.influx.ble.params.BLEDevice;
import io.influx.ble.service.FastBLEService;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.LogUtils;
import io.influx.sport.R;
import io.influx.sport.adapter.watch.DeviceListAdapter;
import io.influx.sport.bean.UserInfoBean;
import io.influx.sport.ble.BleSocketManager;
import io.influx.sport.ble.watch.WatchCommand;
import io.influx.sport.ble.watch.WatchDevice;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceActivity extends BasicActivity implements BLEDevice.FastBLEBroadcastReceiver {

    private ListView lvDevice;
    private ProgressDialog pd;
    private ImageView ivWatchU8, ivWatchOCT;
    private TextView tvCancel;
    /**
     * Shared by the adapter, the row handler and the OCT scan, so row positions index this same
     * list.
     */
    private List<WatchDevice> mlist;
    private DeviceListAdapter mNewDevicesArrayAdapter;
    /**
     * Saved with the user record in onReceive; only the OCT handler assigns it, the row handler
     * does not.
     */
    private String strMac = "";
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        userService=new UserService();
        // The key matches the "LIST" declaration in getDeclares; initView and the handlers read
        // mlist, so it must be set before initView runs.
        mlist = (List<WatchDevice>) getIntent().getSerializableExtra("LIST");
        initView();
        // Must follow initView, because the listeners attach to views that initView looks up.
        controller();
    }

    private void controller() {
        // 选择OCT手表
        ivWatchOCT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field because onReceive dismisses it and calls isShowing on it, so a
                // connect click has to happen before services are discovered.
                pd = new ProgressDialog(SelectDeviceActivity.this);
                pd.setMessage("loading...");
                pd.show();
                //连接设备
                for (int i = 0; i < mlist.size(); i++) {
                    // Linear scan with a case-sensitive exact match; the first entry named "Watch"
                    // wins, and a null name never matches because the constant is non-null.
                    if (TextUtils.equals("Watch", mlist.get(i).getName())) {
                        BluetoothDevice device = mlist.get(i).getDevice();
                        strMac = mlist.get(i).getMac();
                        BleSocketManager.getInstance().initCubicBLEDevice(SelectDeviceActivity.this, device);
                        // Set right after init so this activity's onReceive gets the GATT events
                        // for the device just connected.
                        BleSocketManager.getInstance().setBLEBroadcastDelegate(SelectDeviceActivity.this);
                        UserInfoBean.getInstance().setDevice(device);
                        break;
                    }
                }
            }
        });
        // 选择U8智能手表
        ivWatchU8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=userService.get();
                // TextUtils.isEmpty treats null and "" alike; if a device is already stored the
                // tap does nothing.
                if(TextUtils.isEmpty(user.getDevice())){
                    showU8Dialog();
                }
            }
        });
        // 取消连接
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwapHandle.startActivity(SelectDeviceActivity.this, StartActivity.class);
                // Finished so that Back from StartActivity does not return to this picker.
                finish();
            }
        });
    }

    private void initView() {
        ivWatchOCT = (ImageView) findViewById(R.id.activity_select_device_image_1);
        ivWatchU8 = (ImageView) findViewById(R.id.activity_select_device_image_2);
        tvCancel = (TextView) findViewById(R.id.activity_select_device_cancel_button);
        lvDevice = (ListView) findViewById(R.id.activity_confirm_connect_devicelist);
        // The list starts hidden, so the OCT image is the visible connect path.
        lvDevice.setVisibility(View.GONE);
        mNewDevicesArrayAdapter = new DeviceListAdapter(this, mlist);
        lvDevice.setAdapter(mNewDevicesArrayAdapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                pd = new ProgressDialog(SelectDeviceActivity.this);
                pd.setMessage("loading...");
                pd.show();
                BluetoothDevice device = mlist.get(position).getDevice();
                BleSocketManager.getInstance().initCubicBLEDevice(SelectDeviceActivity.this, device);
                BleSocketManager.getInstance().setBLEBroadcastDelegate(SelectDeviceActivity.this);
            }
        });
    }

    public void showU8Dialog() {
        AlertDialog.Builder ibuilder = new AlertDialog.Builder(SelectDeviceActivity.this);
        View dialogView = LayoutInflater.from(SelectDeviceActivity.this).inflate(R.layout.dialog_link_u8, null);
        ibuilder.setView(dialogView);
        ibuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only opens the system Bluetooth screen for pairing there; nothing is saved on
                // this button.
                Intent inBLE = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(inBLE);
            }
        });
        ibuilder.setNegativeButton("我已绑定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                User user = new User();
                // A fresh User holding only the device type; StartActivity later reads "U8" to
                // choose the U8 tabs.
                user.setDevice("U8");
                userService.insertOrUpdate(user);
                // Finishes every activity tracked in activityList, this one included, so
                // MainActivity becomes the only screen in the stack.
                for (Activity ac : BasicActivity.activityList) {
                    ac.finish();
                }
                SwapHandle.startActivity(SelectDeviceActivity.this, MainActivity.class);
            }
        });
        ibuilder.show();
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        SwapDeclareBean spb = new SwapDeclareBean("LIST", ArrayList.class, true);
        List<SwapDeclareBean> declares = new ArrayList<SwapDeclareBean>();
        declares.add(spb);
        return declares;
    }

    @Override
    public void onReceive(Context context, Intent intent, String deviceAddress, String uuid) {
        String act = intent.getAction();
        // Every other action is ignored, so the dialog stays up until services are discovered.
        if (FastBLEService.ACTION_GATT_SERVICES_DISCOVERED.equals(act)) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            LogUtils.i("onReceive -- test", "ACTION_GATT_SERVICES_DISCOVERED");
            // 开启通知
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    BleSocketManager.getInstance().setNotification(WatchCommand.serviceUUID, WatchCommand.characteristicUUID, true);
                }
            }, 200);
            User user=new User();
            // "WATCH" is the value StartActivity maps to the sleep, run, user and shop tabs.
            user.setDevice("WATCH");
            user.setDeviceMac(strMac);
            userService.insertOrUpdate(user);
            SwapHandle.startActivity(SelectDeviceActivity.this, ConnectDeviceOkActivity.class);
        }
    }



}
