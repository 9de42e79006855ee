/*
 * Screen reached when a scan finds no device, letting the user return to the start screen or
 * choose the U8 band. Tapping the U8 image opens MainActivity at once if the stored user already
 * has a device; otherwise a dialog offers the system Bluetooth settings, or records "U8" as the
 * user's device through UserService and then opens MainActivity.
 */
package io.influx.sport.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.sport.R;
import io.influx.sport.ble.watch.WatchDevice;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.util.List;

public class ConfirmConnectActivity extends BasicActivity {

	private Handler handler = new Handler();
	private ImageView ivU8;
	private TextView tvCancel;
	private List<WatchDevice> mlist;

	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_connect);
		userService = new UserService();
		ivU8 = (ImageView) findViewById(R.id.activity_confirm_connect_u8);
		// Reads the "LIST" extra; BindActivity opens this screen without one, which leaves it
		// null, and it is not read again here.
		mlist = (List<WatchDevice>) getIntent().getSerializableExtra("LIST");
		tvCancel = (TextView) findViewById(R.id.activity_confirm_connect_cancel_button);

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// StartActivity is started first, then every tracked activity whose class is not
				// StartActivity is finished, this one included.
				SwapHandle.startActivity(ConfirmConnectActivity.this, StartActivity.class);
				for (Activity ac : BasicActivity.activityList) {
					if (!ac.getClass().getName().equals(StartActivity.class.getName())) {
						ac.finish();
					}
				}
			}
		});

		ivU8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				User user = userService.get();
				// A null or empty device string means no device has been recorded yet.
				if (TextUtils.isEmpty(user.getDevice())) {
					showU8Dialog();
				} else {
					for (Activity ac : BasicActivity.activityList) {
						ac.finish();
					}
					SwapHandle.startActivity(ConfirmConnectActivity.this, MainActivity.class);
				}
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

	public void showU8Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		View u8DialogView = factory.inflate(R.layout.dialog_link_u8, null);
		builder.setView(u8DialogView);
		builder.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// Only opens the system Bluetooth settings; nothing is saved, and the dialog
				// closes as AlertDialog buttons do.
				Intent inBLE = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(inBLE);
			}
		});
		builder.setNegativeButton("我已绑定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// A new User with only its device set to "U8" is written; when no tab list is
				// configured, MainActivity then builds its U8 and shop tabs from this value.
				User user = new User();
				user.setDevice("U8");
				userService.insertOrUpdate(user);
				for (Activity ac : BasicActivity.activityList) {
					ac.finish();
				}
				SwapHandle.startActivity(ConfirmConnectActivity.this, MainActivity.class);
			}
		});
		builder.show();

	}
}
