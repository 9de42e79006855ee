/*
 * Main screen fragment for a U8 device, with three actions. The first item copies the text
 * "demo_service" to the clipboard and launches an external app component when one resolves. The
 * second builds a GET URL with query parameters and app info and opens it in BrowserActivity. The
 * unbind button shows a CommonDialog whose confirm clears the stored device, finishes all tracked
 * activities and returns to StartActivity. The inflated view is cached in a field, while the
 * lookups and listeners are redone on every onCreateView.
 */
package io.influx.sport.activity.u8;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import io.influx.library.basic.BasicActivity;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.OtherUtils;
import io.influx.library.web.HttpRequest;
import io.influx.sport.R;
import io.influx.sport.activity.StartActivity;
import io.influx.sport.custom.dialog.CommonDialog;
import io.influx.sport.db.service.UserService;

public class UMFragment extends Fragment {
    private View view, itemWechat, itemQQ;
    private Button unbind;
    private ClipboardManager cmb;
    private CommonDialog cd;
    private UserService userService;

    public UMFragment() {
        // Created in the constructor, so it exists before any click handler can use it.
        userService = new UserService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view across calls instead of inflating again.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_u8_main, null);
        }
        itemWechat = view.findViewById(R.id.fragment_u8_main_wechat);
        itemQQ = view.findViewById(R.id.fragment_u8_main_qq);
        unbind = (Button) view.findViewById(R.id.fragment_u8_main_unbind);
        // Fetched from the host activity, which is attached while onCreateView runs.
        cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        itemWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copied before launching, so the text is already on the clipboard when the other
                // app opens.
                cmb.setText("demo_service");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
                intent.setAction(Intent.ACTION_VIEW);
                // Required here because the intent names an explicit component in another app and
                // is started as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Checked first, so a missing app shows the toast instead of failing at
                // startActivity.
                if (OtherUtils.isIntentAvailable(intent)) {
                    startActivity(intent);
                    Toast.makeText(getActivity(), "已经将微信号demo_service复制到粘贴板", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "您的手机上没有装微信，请安装微信后再试", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        itemQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpRequest hr = new HttpRequest("GET", "http://shop.vendor.example/index.php", null);
                hr.addTextParam("controller", "services");
                hr.addTextParam("action", "im");
                hr.addTextParam("source", "app");
                hr.addAppInfoParams();
                // Only the composed full URL, with the three text params plus app info, is handed
                // on, under the "browser_param" key.
                BrowserParams bp = new BrowserParams(hr.getFullUrl());
                SwapParamBean spb = new SwapParamBean("browser_param", bp);
                SwapHandle.startActivity(UMFragment.this, BrowserActivity.class, spb);
            }
        });
        unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cd = new CommonDialog(getActivity());
                cd.getContent().setText("解除绑定后，可以绑定新的智能手表");
                cd.getButtonRight().setText("解除绑定");
                cd.getButtonLeft().setText("取消");
                cd.getButtonRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With the device cleared, StartActivity finds an empty device and shows
                        // the bind button instead of loading tabs.
                        userService.clearDevice();
                        for (Activity ac : BasicActivity.activityList) {
                            ac.finish();
                        }
                        SwapHandle.startActivity(UMFragment.this, StartActivity.class);
                        // Dismissed after the restart so the dialog does not outlive the finished
                        // host.
                        cd.dismiss();
                    }
                });
                cd.getButtonLeft().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cd.dismiss();
                    }
                });
                cd.show();
            }
        });
        return view;
    }


}
