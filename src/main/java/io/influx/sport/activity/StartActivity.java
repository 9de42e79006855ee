/*
 * Splash screen that needs BLE hardware, exiting when the feature is absent and otherwise asking
 * BleSocketManager to enable Bluetooth. If the stored user already has a device, it hides the bind
 * button and, after 1.5 s, loads the tabs for that device type, then InitialCallback opens
 * MainActivity. Otherwise, after 2 s, it slides the bind button up from below through a burst of
 * handlerView messages. Tapping bind either goes straight to BindActivity or, with Bluetooth off,
 * requests enabling and sets isSwapOK, which onResume uses to finish the move once Bluetooth is
 * on.
 */
package io.influx.sport.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import io.influx.library.basic.BasicActivity;
import io.influx.library.initial.InitCallBack;
import io.influx.library.initial.Initial;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.library.utils.DensityUtils;
import io.influx.sport.R;
import io.influx.sport.ble.BleSocketManager;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;
import io.influx.sport.share.ShareManager;

import java.util.List;

public class StartActivity extends BasicActivity {
    private Button bindButton;
    private boolean isBleOK;
    private User user;
    private RelativeLayout.LayoutParams params;
    /**
     * Carries only the two delayed start runnables, which onDestroy clears.
     */
    private Handler handler=new Handler();
    /**
     * Set when bind is tapped with Bluetooth off; onResume reads it and resets it after moving to
     * BindActivity.
     */
    private boolean isSwapOK=false;
    private UserService userService=new UserService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不包含蓝牙4.0的标准Jar包", Toast.LENGTH_SHORT).show();
            System.exit(0);
        } else {
            isBleOK = BleSocketManager.getInstance().needEnable(StartActivity.this);
        }
        // Read once here; the delayed runnable below uses this snapshot, not a fresh read.
        user=userService.get();
        ShareManager.initShareSdk();
        bindButton= (Button) findViewById(R.id.activity_start_button);
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BleSocketManager.getInstance().isBleOpen()){
                    BleSocketManager.getInstance().needEnable(StartActivity.this);
                    isSwapOK=true;
                }else{
                    SwapHandle.startActivity(StartActivity.this, BindActivity.class);
                    finish();
                }
            }
        });
        if(!TextUtils.isEmpty(user.getDevice())){
            bindButton.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String tabs="";
                    // "U8" gives two tabs and "WATCH" four; any other value leaves tabs as
                    // initialised.
                    if(user.getDevice().equals("U8")){
                        tabs="u8_main_activity,shop_activity";
                    }else if(user.getDevice().equals("WATCH")){
                        tabs="sleep_activity,run_activity,user_activity,shop_activity";
                    }
                    Initial.initAsyncData(tabs,new InitialCallback());
                }
            },1500);
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Built inside the runnable, before any handlerView message is sent, because
                    // handleMessage writes into params.
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(StartActivity.this,50));
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.leftMargin= DensityUtils.dip2px(StartActivity.this,16);
                    params.rightMargin=DensityUtils.dip2px(StartActivity.this,16);
                    // 按钮从底部滑入
                    for(int i=0;i<=82;i++){
                        Message msg=new Message();
                        msg.arg1=66-i;
                        handlerView.sendMessageDelayed(msg,i*5);
                    }
                }
            },2000);
        }

    }

    Handler handlerView =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Negated, so arg1=66 sets the margin to -66 dp, which hides the 50 dp button below
            // the edge, and arg1=-16 ends at +16 dp, matching the side margins.
            params.bottomMargin=-DensityUtils.dip2px(StartActivity.this,msg.arg1);
            bindButton.setLayoutParams(params);
        }
    };

    @Override
    public List<SwapFilter> getIntercept() {
        return null;
    }

    @Override
    public List<SwapDeclareBean> getDeclares() {
        return null;
    }

    /**
     * The result string is ignored; finishing the async load is the only signal used.
     */
    class InitialCallback implements InitCallBack{
        @Override
        public void execute(String result) {
            SwapHandle.startActivity(StartActivity.this, MainActivity.class);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user who leaves during the delay is not taken on to the main screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the Bluetooth enable prompt returns; without isSwapOK, an ordinary resume
        // with Bluetooth on would also jump to BindActivity.
        if(BleSocketManager.getInstance().isBleOpen()){
            if(isSwapOK){
                SwapHandle.startActivity(StartActivity.this, BindActivity.class);
                finish();
                isSwapOK=false;
            }
        }
    }
}
