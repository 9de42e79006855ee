/*
 * Shows the user's profile card: a body image chosen by gender, height, weight and daily step
 * goal, plus the week's step total and progress toward the goal. onCreateView builds the view once
 * and reuses it, and onResume reloads the stored User on each return to the screen. getData works
 * out how many days of the Monday-start week have passed, and getStepOfWeek sums the stored step
 * records for those days. Taps on the three layouts open the details screen, the share screen or
 * the app's market listing.
 */
package io.influx.sport.activity.watch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.MathUtils;
import io.influx.sport.R;
import io.influx.sport.db.model.RunData;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.RunDataService;
import io.influx.sport.db.service.UserService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UserFragment extends Fragment {
    private View rootView;
    private ImageView bodyIv;
    private TextView targetPrgTv;
    private TextView fightTv;
    private TextView stepSumTv;
    private TextView heightTv;
    private TextView weightTv;
    private TextView targetTv;
    private View userInfoLayout;
    private View shareLayout;
    private View reviewLayout;
    private UserService userService = new UserService();
    private RunDataService runDataService = new RunDataService();
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so later calls reuse it instead of inflating
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, null);
        }

        // A reused view can still be attached to the previous container, and Android throws if a
        // view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initView();
        // This must run before onResume: addForeColorSpan keeps only the first line of these label
        // texts and appends the value after it.
        setDataToView();

        return rootView;
    }

    private void initView() {
        bodyIv = (ImageView) rootView.findViewById(R.id.fragment_user_body_iv);
        targetPrgTv = (TextView) rootView.findViewById(R.id.fragment_user_week_target_tv);
        fightTv = (TextView) rootView.findViewById(R.id.fragment_user_fight_tv);
        stepSumTv = (TextView) rootView.findViewById(R.id.fragment_user_step_sum_tv);
        heightTv = (TextView) rootView.findViewById(R.id.fragment_userinfo_height_tv);
        weightTv = (TextView) rootView.findViewById(R.id.fragment_userinfo_weight_tv);
        targetTv = (TextView) rootView.findViewById(R.id.fragment_userinfo_target_tv);

        shareLayout = rootView.findViewById(R.id.fragment_user_share_ly);
        shareLayout.setOnClickListener(onClickListener);
        userInfoLayout = rootView.findViewById(R.id.fragment_user_info_ly);
        userInfoLayout.setOnClickListener(onClickListener);
        reviewLayout = rootView.findViewById(R.id.fragment_user_review_ly);
        reviewLayout.setOnClickListener(onClickListener);
    }

    private void setDataToView() {
        heightTv.setText(R.string.fragment_userinfo_height_tx);
        weightTv.setText(R.string.fragment_userinfo_weight_tx);
        targetTv.setText(R.string.fragment_userinfo_target_tx);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The User is read again on every resume, so edits made in UserInfoDetailsActivity show up
        // when the user comes back; getData below relies on this field being set first.
        user = userService.get();
        getData();
        // gender: -1 unset, 1 male, 0 female
        if (user.getGender() == 1) {
            bodyIv.setImageResource(R.mipmap.img_share_boys_body);
        } else if (user.getGender() == 0) {
            bodyIv.setImageResource(R.mipmap.img_share_girl_body);
        }
        // Height is held in metres and shown in centimetres, e.g. 1.75 becomes "175.0cm".
        if (user.getHeight() > 0) {
            addForeColorSpan(heightTv, user.getHeight() * 100 + "cm");
        } else {
            addForeColorSpan(heightTv, "0cm");
        }
        if (user.getWeight() > 0) {
            addForeColorSpan(weightTv, user.getWeight() + "kg");
        } else {
            addForeColorSpan(weightTv, "0kg");
        }
        if (user.getStepsGoal() > 0) {
            addForeColorSpan(targetTv, user.getStepsGoal() + "步");
        } else {
            addForeColorSpan(targetTv, "0步");
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        // With no bound device there is nothing to query, so the progress and step texts keep
        // whatever they showed before.
        if (TextUtils.isEmpty(user.getDevice())) return;
        //周目标进度
        int numOfDay = 0;

        // Locale.US keeps the day names in English whatever the device language. Monday maps to 0
        // and Sunday to 6, the number of earlier days in a week that starts on Monday.
        SimpleDateFormat sE = new SimpleDateFormat("EEEE", Locale.US);
        String dateE = sE.format(new Date());
        if (TextUtils.equals("Monday", dateE)) {
            numOfDay = 0;
        } else if (TextUtils.equals("Tuesday", dateE)) {
            numOfDay = 1;
        } else if (TextUtils.equals("Wednesday", dateE)) {
            numOfDay = 2;
        } else if (TextUtils.equals("Thursday", dateE)) {
            numOfDay = 3;
        } else if (TextUtils.equals("Friday", dateE)) {
            numOfDay = 4;
        } else if (TextUtils.equals("Saturday", dateE)) {
            numOfDay = 5;
        } else if (TextUtils.equals("Sunday", dateE)) {
            numOfDay = 6;
        }

        long step = getStepOfWeek(numOfDay);
        // Without a positive steps goal no progress is computed and the figure keeps its text.
        if (user.getStepsGoal() > 0) {
            // The weekly goal is seven times the daily goal, and the float literal keeps the
            // division from being integer division. For example, 20000 steps against a goal of
            // 10000 gives 20000/70000 ≈ 0.2857, shown as about 28.57%.
            float fComplete = step / (user.getStepsGoal() * 7f);

            // Progress under 0.1% of the week's goal still shows as 0.1%.
            if (fComplete != 0 && fComplete < 0.001f) {
                targetPrgTv.setText("0.1%");
            } else {
                targetPrgTv.setText(MathUtils.exactFloat(fComplete * 100, 2) + "%");
            }
        }

        // The fight figure is a fixed text and is not derived from any data.
        fightTv.setText("19%");
        stepSumTv.setText(step + "");
    }

    /**
     * Sums the step values for today and the numOfDay days before it. On a Wednesday numOfDay is
     * 2, so today, yesterday and the day before are queried.
     */
    public long getStepOfWeek(int numOfDay) {
        long step = 0;

        // 求一周的
        for (int i = 0; i <= numOfDay; i++) {  //遍历本周已过的天数
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            // Going back i days through Calendar handles month and year boundaries, which plain
            // day arithmetic on the date text would not.
            calendar.add(Calendar.DAY_OF_MONTH, -i);

            SimpleDateFormat sDateFormat = new SimpleDateFormat("yy,MM,dd");
            // "yy,MM,dd" splits into two-digit year, month and day strings, which are passed as
            // the year, month and day arguments of the query.
            String[] date = sDateFormat.format(calendar.getTime()).split(",");

            Map<String, String> map = new HashMap<>();
            map.put("type", "1");
            List<RunData> mlist = runDataService.listByParam(user.getDevice(), map, date[0], date[1], null, date[2], null, null);
            for (int j = 0; j < mlist.size(); j++) { //遍历每天所有数据
                // The total is kept as a long, so a week of large daily values does not overflow
                // an int.
                step = step + mlist.get(j).getValue();
            }
        }
        return step;
    }

    /**
     * Each call drops everything after the first newline before appending, so repeated resumes
     * replace the value rather than stacking more lines. The value is appended in the 666666 gray
     * under the label line.
     */
    private void addForeColorSpan(TextView tv, String str) {
        // 添加颜色
        tv.setText(tv.getText().toString().split("\n")[0] + "\n");
        SpannableString spanString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.text_black_666666));
        spanString.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.append(spanString);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every id handled here is one of the three layouts registered in initView.
            switch (view.getId()) {
                case R.id.fragment_user_info_ly:
                    SwapHandle.startActivity(getActivity(), UserInfoDetailsActivity.class);
                    break;
                case R.id.fragment_user_share_ly:
                    SwapHandle.startActivity(getActivity(), ShareActivity.class);
                    break;
                case R.id.fragment_user_review_ly:
                    // The market: URI opens the store listing for this package id, and the intent
                    // is started with FLAG_ACTIVITY_NEW_TASK.
                    Uri uri = Uri.parse("market://details?id=io.influx.sport");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    break;
            }
        }
    };
}
