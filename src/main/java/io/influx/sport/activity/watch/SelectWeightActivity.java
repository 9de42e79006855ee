/*
 * Onboarding step for choosing a whole-number weight on a horizontal scroll ruler. initView picks
 * a default from the stored gender: 70 when it is 1, otherwise 50. It turns that default into a
 * pixel offset and schedules the scroll through the handler. Each scroll then maps the offset back
 * to a weight shown live. Next saves the weight to the database and to UserInfoBean, then opens
 * SelectHeightActivity; Previous only finishes.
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
import io.influx.sport.R;
import io.influx.sport.bean.UserInfoBean;
import io.influx.sport.custom.scrollview.ObservableHorizontalScrollView;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.util.List;

public class SelectWeightActivity extends BasicActivity {
    //变量
    private int weightValue = 70;
    private int sex = 0;
    private UserService userService = new UserService();
    /**
     * Applies the starting offset held in scrollX when message 11 arrives; other message codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    scrollView.scrollTo(scrollX, 0);
                    break;
                default:
                    break;
            }
        }
    };

    //控件
    private ObservableHorizontalScrollView scrollView;
    private TextView tvWeightValue;
    private Button btnPre;
    private Button btnNext;
    private ImageView ivHead;
    private ImageView ivBody;

    //控件坐标
    private int scrollX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_weight);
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
                // Only the weight is set on this new User before it is passed to insertOrUpdate.
                User uw = new User();
                uw.setWeight(weightValue);
                userService.insertOrUpdate(uw);
                UserInfoBean.getInstance().setWeight(weightValue);
                SwapHandle.startActivity(SelectWeightActivity.this, SelectHeightActivity.class);
                finish();
            }
        });
    }

    private void initView() {

        tvWeightValue = (TextView) findViewById(R.id.activity_select_weight_value);
        btnPre = (Button) findViewById(R.id.activity_select_weight_button_pre);
        btnNext = (Button) findViewById(R.id.activity_select_weight_button_next);
        ivHead = (ImageView) findViewById(R.id.activity_select_weight_image_head);
        ivBody = (ImageView) findViewById(R.id.activity_select_weight_image_body);

        sex = UserInfoBean.getInstance().getGender();
        if (sex == 1) {
            weightValue = 70;
            ivHead.setImageResource(R.mipmap.img_head_boy_normal);
            ivBody.setImageResource(R.mipmap.img_body_boy);
        } else {
            weightValue = 50;
            ivHead.setImageResource(R.mipmap.img_head_girl_normal);
            ivBody.setImageResource(R.mipmap.img_body_girl);
        }

        tvWeightValue.setText(weightValue + "");
        scrollView = (ObservableHorizontalScrollView) findViewById(R.id.activity_select_weight_custom_view);
        // Each weight step takes 7 dp, counting from 25. For example, 70 gives (70 − 25) × 7 = 315
        // dp, which is then converted to pixels.
        scrollX = DensityUtils.dip2px(this, (weightValue - 25) * 7);
        // The 50 ms delay lets onCreate return before the initial scroll is applied.
        handler.sendEmptyMessageDelayed(11, 50);
        scrollView.setOnScrollListner(new ObservableHorizontalScrollView.onMyScrollListner() {
            @Override
            public void onScrollChange(int index) {
                int val = DensityUtils.px2dip(SelectWeightActivity.this, index);
                // Inverse of the offset formula above, using integer division. Offsets from 315 to
                // 321 dp all give 45 + 25 = 70, so the weight changes only every 7 dp and is
                // always whole. An offset of 0 gives 25.
                weightValue = val / 7 + 25;
                tvWeightValue.setText(weightValue + "");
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
