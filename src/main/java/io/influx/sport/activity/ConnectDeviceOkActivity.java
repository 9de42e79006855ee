/*
 * Shows the screen for a connected watch. Its next button starts SelectSexActivity through
 * SwapHandle and finishes this screen, so Back does not return to it.
 */
package io.influx.sport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.influx.library.basic.BasicActivity;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;
import io.influx.library.swap.SwapHandle;
import io.influx.sport.R;
import io.influx.sport.activity.watch.SelectSexActivity;

import java.util.List;

/**
 * Tells that the watch is connected; its button goes on to the profile.
 */
public class ConnectDeviceOkActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_device_ok);
		TextView nextButton = (TextView) findViewById(R.id.activity_connect_device_ok_next_button);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SwapHandle.startActivity(ConnectDeviceOkActivity.this, SelectSexActivity.class);
				// Finishing right after starting the next screen removes this one from the back
				// stack.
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
