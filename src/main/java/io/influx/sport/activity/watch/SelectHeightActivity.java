/*
 * Onboarding step for choosing height on a vertical scroll ruler. initView picks a default from
 * the stored gender: 1.70 when it is 1, otherwise 1.60. It converts that default into a scroll
 * offset and schedules the scroll through the handler. Each scroll then converts the offset back
 * into a height and shows it live. Next saves the height to the database and to UserInfoBean, then
 * opens MainActivity when BleSocketManager has no device, or SettingGoalsActivity otherwise.
 */
package io.influx.sport.activity.watch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.DensityUtils;
import io.influx.library.utils.MathUtils;
import io.influx.sport.R;
import io.influx.sport.activity.MainActivity;
import io.influx.sport.bean.UserInfoBean;
import io.influx.sport.ble.BleSocketManager;
import io.influx.sport.custom.scrollview.ObservableScrollView;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.util.List;

public class SelectHeightActivity extends BasicActivity {
    //变量
    private float heightValue = 1.70f;
    private int sex = 0;
    private UserService userService = new UserService();
    /**
     * Applies the starting offset held in scrollY when message 12 arrives; other message codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 12:
                    scrollView.scrollTo(0, scrollY);
                    break;
                default:
                    break;
            }
        }
    };

    //控件
    private ObservableScrollView scrollView;
    private TextView tvHeightValue;
    private Button btnPre;
    private Button btnNext;
    private ImageView ivHead;
    private ImageView ivBody;

    //控件坐标
    private int scrollY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_height);
        initView();
        controller();
    }

    private void controller() {
        //事件
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the height is set on this new User before it is passed to insertOrUpdate.
                User uh = new User();
                uh.setHeight(heightValue);
                userService.insertOrUpdate(uh);
                UserInfoBean.getInstance().setHeight(heightValue);
                // With no device held by BleSocketManager, goal setting is skipped and the main
                // screen opens.
                if(BleSocketManager.getInstance().bluetoothDevice == null) {
                    SwapHandle.startActivity(SelectHeightActivity.this, MainActivity.class);
                }else{
                    SwapHandle.startActivity(SelectHeightActivity.this, SettingGoalsActivity.class);
                }
                finish();
            }
        });
    }

    private void initView() {
        tvHeightValue = (TextView) findViewById(R.id.activity_select_height_value);
        btnPre = (Button) findViewById(R.id.activity_select_height_button_pre);
        btnNext = (Button) findViewById(R.id.activity_select_height_button_next);
        ivHead = (ImageView) findViewById(R.id.activity_select_height_image_head);
        ivBody = (ImageView) findViewById(R.id.activity_select_height_image_body);

        sex = UserInfoBean.getInstance().getGender();
        if (sex == 1) {
            heightValue = 1.70f;
            ivHead.setImageResource(R.mipmap.img_head_boy_normal);
            ivBody.setImageResource(R.mipmap.img_body_boy);
        } else {
            heightValue = 1.60f;
            ivHead.setImageResource(R.mipmap.img_head_girl_normal);
            ivBody.setImageResource(R.mipmap.img_body_girl);
        }

        tvHeightValue.setText(heightValue + "");
        scrollView = (ObservableScrollView) findViewById(R.id.activity_select_hight_custom_view);
        // Converts height to offset: the centimetres below 230 are divided by 0.1896551724 to give
        // dp. For example, 1.70 gives 60/0.1896551724 ≈ 316.4, which is truncated to 316 dp and
        // then converted to pixels.
        double yDp = (230.0 - heightValue * 100) / 0.1896551724;
        scrollY = DensityUtils.dip2px(this, (int) yDp);
        // Scrolling through a message delayed by 50 ms, instead of calling scrollTo directly, lets
        // onCreate return before the scroll is applied.
        handler.sendEmptyMessageDelayed(12, 50);
        scrollView.setOnScrollListner(new ObservableScrollView.onMyScrollListner() {
            @Override
            public void onScrollChange(int index) {
                int scrollDp = DensityUtils.px2dip(SelectHeightActivity.this, index);
                // Inverse of the offset formula in initView. For example, 316 dp gives 230 − 59.93
                // ≈ 170.07 cm, which is divided by 100 and passed to exactFloat with 2. The offset
                // is truncated to whole dp on the way in, so the height read back can differ
                // slightly from the starting value.
                double bValue = (230 - (0.1896551724) * scrollDp);
                heightValue = MathUtils.exactFloat(bValue / 100,2);
                tvHeightValue.setText(heightValue + "");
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
}
