/*
 * First onboarding step: tapping the male or female picture records the gender, 1 for the male
 * image and 0 for the female. The value is saved to the database through UserService and to the
 * shared UserInfoBean, then SelectWeightActivity opens and this screen finishes. The weight and
 * height steps read the gender back from UserInfoBean to choose their defaults and figure images,
 * so it must be stored before they start.
 */
package io.influx.sport.activity.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.sport.R;
import io.influx.sport.bean.UserInfoBean;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.util.List;

public class SelectSexActivity extends BasicActivity {
    //控件
    private ImageView maleImageView;
    private ImageView femaleImageView;
    private UserService userService = new UserService();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sex);
        maleImageView = (ImageView) findViewById(R.id.activity_select_sex_image_male);
        femaleImageView = (ImageView) findViewById(R.id.activity_select_sex_image_female);
        maleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new User that carries only the gender is passed to insertOrUpdate; the female
                // handler below does the same with 0.
                User u = new User();
                u.setGender(1);
                userService.insertOrUpdate(u);
                UserInfoBean.getInstance().setGender(1);
                SwapHandle.startActivity(SelectSexActivity.this,SelectWeightActivity.class);
                finish();
            }
        });
        femaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User u = new User();
                u.setGender(0);
                userService.insertOrUpdate(u);
                UserInfoBean.getInstance().setGender(0);
                SwapHandle.startActivity(SelectSexActivity.this,SelectWeightActivity.class);
                finish();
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
