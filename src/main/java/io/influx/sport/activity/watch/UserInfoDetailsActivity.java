/*
 * Lets the user view and change gender, weight, height and daily step goal. Tapping a row turns it
 * orange and opens ChangeUserPopView for the matching type. The popup's callbacks move the
 * highlight when it steps to another type, write the row text and store the value when it saves,
 * and clear the highlight when it is dismissed. onResume fills every row from the stored User, so
 * the screen shows saved values each time it comes to the front.
 */
package io.influx.sport.activity.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.NavigabarUtils;
import io.influx.sport.R;
import io.influx.sport.custom.popupview.ChangeUserPopView;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.util.List;

/**
 * 个人信息设置
 * Settings screen for gender, weight, height and step goal. Each value is picked in a
 * ChangeUserPopView and saved as soon as it is confirmed.
 */

public class UserInfoDetailsActivity extends BasicActivity {
    private ImageView backBt;
    private TextView sexTv;
    private TextView weightTv;
    private TextView heightTv;
    private TextView targetTv;

    private View rootView;

    private ChangeUserPopView changeUserPopView;
    private boolean isShow = false;
    /**
     * 底部虚拟键高度. It is passed to the popup so it can be placed above the on-screen
     * navigation bar.
     */
    private int navigaBarHeight = 0;

    private UserService userService = new UserService();
    private User user;
    //性别,身高,体重,目标,
    private int sex = 1;
    private float weight = 0;
    private float height = 0;
    private int stepsGoal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept in a field because every popup show call anchors to it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_userinfo_details, null);
        setContentView(rootView);

        // Read once at creation and reused for every popup show.
        navigaBarHeight = NavigabarUtils.getNavigationBarHeight(this);
        LogUtils.i("felix", "navigaBarHeight=" + navigaBarHeight);

        initView();
    }

    private void initView() {
        backBt = (ImageView) findViewById(R.id.activity_userinfo_details_back_bt);
        backBt.setOnClickListener(onClickListener);

        sexTv = (TextView) findViewById(R.id.activity_userinfo_details_sex_tv);
        weightTv = (TextView) findViewById(R.id.activity_userinfo_details_weight_tv);
        heightTv = (TextView) findViewById(R.id.activity_userinfo_details_height_tv);
        targetTv = (TextView) findViewById(R.id.activity_userinfo_details_target_tv);

        sexTv.setOnClickListener(onClickListener);
        weightTv.setOnClickListener(onClickListener);
        heightTv.setOnClickListener(onClickListener);
        targetTv.setOnClickListener(onClickListener);

        // 0 is the "no selection" key, so every row starts gray.
        setSelectTextColor(0);

        changeUserPopView = new ChangeUserPopView(this);
        changeUserPopView.setOnChangeClickListener(new ChangeUserPopView.OnChangeOnClickListener() {
            @Override
            public void onPrev(int type) {
                setSelectTextColor(type);
            }

            @Override
            public void onNext(int type) {
                setSelectTextColor(type);
            }

            @Override
            public void onSave(int type, float value) {
                // The row text and the stored User are updated before the toast is shown.
                setSelectText(type, value);

                LogUtils.i("onSave", "type = " + type + "  ---  value = " + value);
                Toast.makeText(UserInfoDetailsActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
        changeUserPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup in any way clears the highlight from all four rows.
                setSelectTextColor(0);
            }
        });
    }

    /**
     * 填充首选项设置
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each save writes its own User, so the stored values are read again here.
        user = userService.get();

        // gender: -1 unset, 0 female, 1 male
        if (user.getGender() == 0) {
            sexTv.setText("女");
            sex = 0;
        } else if (user.getGender() == 1) {
            sexTv.setText("男");
            sex = 1;
        }
        // Height is stored in metres and shown in centimetres here. setSelectText shows the saved
        // value in metres with an "m" suffix until the next onResume rewrites it.
        if (user.getHeight() > 0) {
            heightTv.setText(user.getHeight() * 100 + "cm");
            height = user.getHeight();
        } else {
            heightTv.setText("0cm");
            height = 0;
        }
        if (user.getWeight() > 0) {
            weightTv.setText(user.getWeight() + "kg");
            weight = user.getWeight();
        } else {
            weightTv.setText("0kg");
            weight = 0;
        }
        if (user.getStepsGoal() > 0) {
            targetTv.setText(user.getStepsGoal() + "步");
            stepsGoal = user.getStepsGoal();
        } else {
            targetTv.setText("0步");
            stepsGoal = 0;
        }

    }

    /**
     * 设置选中 文本的颜色
     *
     * @param resId
     */
    private void setSelectTextColor(int resId) {
        // One key may be a view id from the click handler or a ChangeUserPopView TYPE_ constant
        // from the popup. Java rejects duplicate case labels, so the TYPE_ constants, the ids and
        // 0 must all differ; 0 clears the highlight, and any other value leaves the colors as they
        // are.
        switch (resId) {
            case R.id.activity_userinfo_details_sex_tv:
            case ChangeUserPopView.TYPE_SEX:
                changeTextColor(sexTv);
                break;
            case R.id.activity_userinfo_details_weight_tv:
            case ChangeUserPopView.TYPE_WEIGHT:
                changeTextColor(weightTv);
                break;
            case R.id.activity_userinfo_details_height_tv:
            case ChangeUserPopView.TYPE_HEIGHT:
                changeTextColor(heightTv);
                break;
            case R.id.activity_userinfo_details_target_tv:
            case ChangeUserPopView.TYPE_TARGET:
                changeTextColor(targetTv);
                break;
            case 0:
                changeTextColor(null);
                break;
        }
    }

    /**
     * 选中颜色with设置解绑文本颜色
     *
     * @param tv
     */
    public void changeTextColor(TextView tv) {
        // Every row is reset to the 999999 gray first, so at most one row is orange; a null tv
        // leaves all of them gray.
        sexTv.setTextColor(getResources().getColor(R.color.text_gray_999999));
        weightTv.setTextColor(getResources().getColor(R.color.text_gray_999999));
        heightTv.setTextColor(getResources().getColor(R.color.text_gray_999999));
        targetTv.setTextColor(getResources().getColor(R.color.text_gray_999999));

        if (tv != null) {
            tv.setTextColor(getResources().getColor(R.color.text_orange_ff8000));
        }
    }

    /**
     * 设置选中文本值
     *
     * @param resId
     * @param value
     */
    private void setSelectText(int resId, float value) {
        // The key cases match setSelectTextColor. Each case builds a new User with only the chosen
        // field set and passes it to insertOrUpdate.
        switch (resId) {
            case R.id.activity_userinfo_details_sex_tv:
            case ChangeUserPopView.TYPE_SEX:
                // A popup value of 1 is stored as gender 0 and shown as "女"; any other value is
                // stored as gender 1 and shown as "男".
                if ((int) value == 1) {
                    sexTv.setText("女");
                    sex = 0;
                    User u = new User();
                    u.setGender(0);
                    userService.insertOrUpdate(u);
                } else {
                    sexTv.setText("男");
                    sex = 1;
                    User u = new User();
                    u.setGender(1);
                    userService.insertOrUpdate(u);
                }
                break;
            case R.id.activity_userinfo_details_weight_tv:
            case ChangeUserPopView.TYPE_WEIGHT:
                // The weight is cut to an int before it is shown and stored, e.g. 65.7 becomes 65
                // and "65公斤".
                weightTv.setText((int) value + "公斤");
                weight = (int) value;
                User uw = new User();
                uw.setWeight((int) value);
                userService.insertOrUpdate(uw);
                break;
            case R.id.activity_userinfo_details_height_tv:
            case ChangeUserPopView.TYPE_HEIGHT:
                // Height is stored as the raw float in metres, e.g. 1.75 shows as "1.75m".
                heightTv.setText(value + "m");
                height = value;
                User uh = new User();
                uh.setHeight(value);
                userService.insertOrUpdate(uh);
                break;
            case R.id.activity_userinfo_details_target_tv:
            case ChangeUserPopView.TYPE_TARGET:
                // The step goal is cut to an int, e.g. 8000.0 is stored as 8000 and shown as
                // "8000步".
                targetTv.setText(((int) value) + "步");
                stepsGoal = (int) value;
                User ug = new User();
                ug.setStepsGoal((int) value);
                userService.insertOrUpdate(ug);
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row first highlights itself, then opens the popup of its own type above the
            // navigation bar.
            switch (view.getId()) {
                case R.id.activity_userinfo_details_back_bt:
                    finish();
                    break;

                case R.id.activity_userinfo_details_sex_tv:
                    setSelectTextColor(R.id.activity_userinfo_details_sex_tv);
                    changeUserPopView.show(rootView, navigaBarHeight, ChangeUserPopView.TYPE_SEX);
                    break;

                case R.id.activity_userinfo_details_weight_tv:
                    setSelectTextColor(R.id.activity_userinfo_details_weight_tv);
                    changeUserPopView.show(rootView, navigaBarHeight, ChangeUserPopView.TYPE_WEIGHT);
                    break;

                case R.id.activity_userinfo_details_height_tv:
                    setSelectTextColor(R.id.activity_userinfo_details_height_tv);
                    changeUserPopView.show(rootView, navigaBarHeight, ChangeUserPopView.TYPE_HEIGHT);
                    break;

                case R.id.activity_userinfo_details_target_tv:
                    setSelectTextColor(R.id.activity_userinfo_details_target_tv);
                    changeUserPopView.show(rootView, navigaBarHeight, ChangeUserPopView.TYPE_TARGET);
                    break;
            }
        }
    };

    @Override
    public List<SwapFilter> getIntercept() {
        // Returns null, so this screen supplies no SwapFilter list.
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        // Returns null, so this screen supplies no SwapDeclareBean list.
        return null;
    }
}
