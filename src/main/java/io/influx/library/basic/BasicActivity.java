package io.influx.library.basic;

import android.app.Activity;
import android.os.Bundle;

import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. Every live screen is kept in activityList, so that all of them can be
 * finished together.
 */
public abstract class BasicActivity extends Activity {

	/**
	 * Shared with BasicFragmentActivity. It is not synchronized, and screens stay referenced until
	 * their onDestroy.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so finishing all never reaches a screen that is already
		// destroyed.
		activityList.remove(this);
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
