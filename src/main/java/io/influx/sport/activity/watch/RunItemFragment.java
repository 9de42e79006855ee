/*
 * Shows one day's step progress as a ring, a percentage, a distance and a calorie figure. The
 * caller must pass a User and RunData through the setters before the view is created, because
 * onCreateView reads them only once. With no user, or a step goal of zero or less, the widgets
 * keep their layout defaults.
 */
package io.influx.sport.activity.watch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.influx.library.utils.MathUtils;
import io.influx.sport.R;
import io.influx.sport.ble.watch.DataProcessing;
import io.influx.sport.custom.runcircle.RunCircleBar;
import io.influx.sport.db.model.RunData;
import io.influx.sport.db.model.User;

public class RunItemFragment extends Fragment {

    private View view;

    private TextView proView;
    private RunCircleBar runCircleBar;
    private TextView syntimeView;
    private TextView kiloView;
    private TextView calorieView;

    private long progress;
    private User user;
    private RunData runData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.fragment_run_item,null);
        runCircleBar=(RunCircleBar) view.findViewById(R.id.fragment_run_item_runcirclebar);
        syntimeView=(TextView)view.findViewById(R.id.fragment_run_item_runsyntime);
        kiloView=(TextView)view.findViewById(R.id.fragment_run_item_runkilo);
        calorieView=(TextView)view.findViewById(R.id.fragment_run_item_runcar);
        proView=(TextView)view.findViewById(R.id.fragment_run_item_runpro);

        if(user != null && user.getStepsGoal() > 0){
            // Missing run data counts as zero steps, so the ring and texts still render, showing
            // 0.
            progress = runData != null ? runData.getValue() : 0;
            runCircleBar.setMax(user.getStepsGoal());
            runCircleBar.setProgress((int) progress);

            // Height is multiplied by 100 before DataProcessing computes the distance; the heights
            // saved by SelectHeightActivity are in metres, so 1.70 becomes 170. The result is
            // divided by 100000 and passed to exactFloat with 2.
            kiloView.setText(MathUtils.exactFloat(DataProcessing.
                    getSumDistance(user.getHeight()*100, (int) progress) / 100000.0F,2) + "");

            // Unlike the distance, exactFloat is applied here before the division by 1000, so the
            // two-place step acts on the raw calorie value.
            calorieView.setText(MathUtils.exactFloat(DataProcessing.
                    getSumCalory(user.getHeight()*100,user.getWeight(), (int) progress),2)
                    / 1000.0F+"");
            if(runCircleBar.getMax() > 0)
                proView.setText(((int)((float)progress/runCircleBar.getMax()*100))+"%");
            else
                proView.setText(0 + "%");
        }
        return view;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public RunData getRunData() {
        return runData;
    }

    public void setRunData(RunData runData) {
        this.runData = runData;
    }
}
