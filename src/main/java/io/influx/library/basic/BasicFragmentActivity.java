package io.influx.library.basic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;

import java.util.List;

/**
 * BasicActivity on the support library's FragmentActivity; it shares BasicActivity.activityList.
 */
public abstract class BasicFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same list as BasicActivity, so both kinds of screen are finished together.
		BasicActivity.activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		BasicActivity.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Filters consulted by SwapHandle before this screen starts another one.
	 */
	public abstract List<SwapFilter> getIntercept();

	/**
	 * The extras this screen expects.
	 */
	public abstract List<SwapDeclareBean> getDeclares();

}
