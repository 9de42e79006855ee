/*
 * Lets the user pick a daily step goal by scrolling a horizontal ruler, previews the calories,
 * distance and walking time for that goal, and sends it to a connected watch over BLE. onCreate
 * registers this activity as the BLE broadcast delegate and enables notifications, so the watch's
 * reply arrives in onReceive. The scroll listener keeps goalsValue and the on-screen value in
 * step. The next button encodes the value into a command with a checksum. Only when the watch's
 * reply passes its check is the goal stored locally and the user sent to the main screen.
 */
package io.influx.sport.activity.watch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.ble.params.BLEDevice;
import io.influx.ble.service.FastBLEService;
import io.influx.ble.tools.CheckOutUtils;
import io.influx.ble.tools.Tools;
import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.MathUtils;
import io.influx.sport.R;
import io.influx.sport.activity.MainActivity;
import io.influx.sport.bean.UserInfoBean;
import io.influx.sport.ble.BleSocketManager;
import io.influx.sport.ble.watch.DataProcessing;
import io.influx.sport.ble.watch.WatchCommand;
import io.influx.sport.ble.watch.WatchDataBean;
import io.influx.sport.ble.watch.WatchDataHandling;
import io.influx.sport.ble.watch.WatchListener;
import io.influx.sport.custom.scrollview.ObservableHorizontalScrollView;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.util.List;

/**
 * 设置运动目标
 *
 */
public class SettingGoalsActivity extends BasicActivity implements BLEDevice.FastBLEBroadcastReceiver {

    private TextView tvPlanValue;// 设置目标值
    private ObservableHorizontalScrollView scrollView;
    /**
     * Starting goal; initView derives the ruler's initial scroll position from it and shows it
     * before any scrolling happens.
     */
    private int goalsValue = 8000;// 默认目标
    private int sex;
    /**
     * Pixel offset computed once in initView and reused by the delayed message 13, so both scroll
     * calls go to the same spot.
     */
    private int scrollX;
    private ImageView ivIcon;
    private Button btnPre, btnNext;
    private TextView tvGoalsCalory, tvGoalsLength, tvGoalsTime;
    private List<WatchDataBean> mlist;
    private UserService userService = new UserService();
    /**
     * Only message 13 is handled: it repeats the initial scroll 50 ms after initView posts it,
     * because a scrollTo issued before the scroll view has laid out its content may not take
     * effect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 13:
                    scrollView.scrollTo(scrollX, 0);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_goals);
        // Registering the delegate before any command is written means the watch's reply to the
        // goal command is routed to onReceive.
        BleSocketManager.getInstance().setBLEBroadcastDelegate(this);
        BleSocketManager.getInstance().setNotification(WatchCommand.serviceUUID, WatchCommand.characteristicUUID, true);
        initView();
        controller();
    }

    private void controller() {
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commands are only written while the manager reports a connected device;
                // otherwise a toast tells the user and nothing is sent.
                if (BleSocketManager.getInstance().getBLEDeviceState()) {
                    BleSocketManager.getInstance().setNotification(WatchCommand.serviceUUID, WatchCommand.characteristicUUID,
                            true);
                    // The goal shown on screen is converted to hex and left-padded with zeros, and
                    // only the last four digits are kept, giving a fixed two-byte field. For
                    // example, 8000 becomes 1f40 and the command body becomes 680803031f40. Goals
                    // above 65535 lose their high digits.
                    String bushu = "0000" + Long.toHexString(Integer.parseInt(tvPlanValue.getText().toString()));
                    String cmd = "68080303"
                            + bushu.substring(bushu.length() - 4, bushu.length());
                    // The checksum from CheckOutUtils is hex-encoded and padded to two characters
                    // so the appended value always parses as one byte.
                    String strCheck = Long.toHexString(CheckOutUtils.checkout(Tools.getBytesByString(cmd)))
                            .toUpperCase();
                    if (strCheck.length() == 1) {
                        strCheck = "0" + strCheck;
                    }
                    LogUtils.i(SettingGoalsActivity.class.getSimpleName(), strCheck);
                    BleSocketManager.getInstance().writeValue(WatchCommand.serviceUUID, WatchCommand.characteristicUUID,
                            Tools.getBytesByString(cmd + strCheck));
                } else {
                    Toast.makeText(SettingGoalsActivity.this, "蓝牙设备处于未连接状态", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        tvPlanValue = (TextView) findViewById(R.id.activity_setting_goals_value);
        tvPlanValue.setText(goalsValue + "");
        btnPre = (Button) findViewById(R.id.activity_setting_goals_button_pre);
        btnNext = (Button) findViewById(R.id.activity_setting_goals_button_next);
        ivIcon = (ImageView) findViewById(R.id.activity_setting_goals_pic);
        tvGoalsCalory = (TextView) findViewById(R.id.activity_setting_goals_kilometer_calory);
        tvGoalsLength = (TextView) findViewById(R.id.activity_setting_goals_kilometer_lenght);
        tvGoalsTime = (TextView) findViewById(R.id.activity_setting_goals_kilometer_time);
        sex = UserInfoBean.getInstance().getGender();
        if (sex == 1) {
            ivIcon.setImageResource(R.mipmap.img_head_boy_normal);
        } else {
            ivIcon.setImageResource(R.mipmap.img_head_girl_normal);
        }
        scrollView = (ObservableHorizontalScrollView) findViewById(R.id.activity_select_plan_custom_view);
        // The ruler scale is 7 dp per 100 steps, with 500 steps at offset zero; the default 8000
        // gives (8000 - 500) / 100 * 7 = 525 dp, which is then converted to pixels.
        int xDp = (goalsValue - 500) / 100 * 7;
        scrollX = DensityUtils.dip2px(this, xDp);
        scrollView.scrollTo(scrollX, 0);
        handler.sendEmptyMessageDelayed(13, 50);
        scrollView.setOnScrollListner(new ObservableHorizontalScrollView.onMyScrollListner() {
            @Override
            public void onScrollChange(int index) {
                int val = DensityUtils.px2dip(SettingGoalsActivity.this, index);
                // This is the inverse of the mapping in initView. Integer division snaps the goal
                // to multiples of 100 above 500, so 525 to 531 dp all yield 8000.
                goalsValue = val / 7 * 100 + 500;
                tvPlanValue.setText(goalsValue + "");
                // The avatar picks one of three moods by goal band: up to 6500, above 6500 up to
                // 13000, and above 13000. Boy images are used for gender 1 and girl images for any
                // other value.
                if (sex == 1) {
                    if (goalsValue <= 6500) {
                        ivIcon.setImageResource(R.mipmap.img_head_boy_normal);
                    } else if (goalsValue <= 13000 && goalsValue > 6500) {
                        ivIcon.setImageResource(R.mipmap.img_head_boy_sad);
                    } else {
                        ivIcon.setImageResource(R.mipmap.img_head_boy_angry);
                    }
                } else {
                    if (goalsValue <= 6500) {
                        ivIcon.setImageResource(R.mipmap.img_head_girl_normal);
                    } else if (goalsValue <= 13000 && goalsValue > 6500) {
                        ivIcon.setImageResource(R.mipmap.img_head_girl_sad);
                    } else {
                        ivIcon.setImageResource(R.mipmap.img_head_girl_angry);
                    }
                }
                // Height is multiplied by 100 before being passed to DataProcessing. Distance is
                // divided by 1000 and then by 100 and rounded to two decimals for the kilometre
                // label. Time is divided by 60 to give the whole minutes shown.
                float calory = DataProcessing.getSumCalory(UserInfoBean.getInstance().getHeight() * 100, UserInfoBean.getInstance().getWeight(), goalsValue);
                float lastLength = MathUtils.exactFloat(DataProcessing.getSumDistance(UserInfoBean.getInstance().getHeight() * 100, goalsValue) / 1000f / 100f, 2);
                int time = DataProcessing.getSumStepTime(UserInfoBean.getInstance().getHeight() * 100, goalsValue);
                int minutes = time / 60;
                tvGoalsCalory.setText((int) calory + "卡");
                tvGoalsLength.setText(lastLength + "公里");
                tvGoalsTime.setText(minutes + "分钟");
            }
        });
    }

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReceive(Context context, Intent intent, String deviceAddress, String characteristicUuid) {
        final String action = intent.getAction();
        LogUtils.i(SettingGoalsActivity.class.getSimpleName() + " -- action", action);
        if (FastBLEService.ACTION_DATA_AVAILABLE.equals(action)) {
            byte[] data = intent.getByteArrayExtra(FastBLEService.EXTRA_DATA);
            LogUtils.i(SettingGoalsActivity.class.getSimpleName() + " -- 接收", Tools.byte2Hex(data));
            // Reply bytes are turned into space-separated hex tokens; the second token identifies
            // the response type, and only the set-plan reply is handled here.
            String[] strRespond = Tools.byte2Hex(data).split(" ");
            if (WatchCommand.characteristicUUID.equals(characteristicUuid)) {
                if (TextUtils.equals(strRespond[1], WatchDataHandling.RESPOND_SETSPORTPLAN)) {
                    // On a successful check, the goal that was scrolled to is saved to the
                    // database and to the UserInfoBean singleton before moving to MainActivity and
                    // finishing. On failure only a toast is shown, so the user can press next
                    // again.
                    WatchDataHandling.reciveSetSportPlan(Tools.byte2Hex(data), new WatchListener.CheckOutListener() {

                        @Override
                        public void success() {
                            LogUtils.i(SettingGoalsActivity.class.getSimpleName() + " -- 接收", "true");
                            User ug = new User();
                            // Only the steps goal is set on the new User passed to insertOrUpdate.
                            ug.setStepsGoal(goalsValue);
                            userService.insertOrUpdate(ug);
                            UserInfoBean.getInstance().setStepsGoal(goalsValue);
                            Toast.makeText(SettingGoalsActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                            SwapHandle.startActivity(SettingGoalsActivity.this, MainActivity.class);
                            finish();
                        }

                        @Override
                        public void error() {
                            LogUtils.i("reciveUpdateTime -- 接收", "false");
                            Toast.makeText(SettingGoalsActivity.this, "设置失败，请重新再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }
}
