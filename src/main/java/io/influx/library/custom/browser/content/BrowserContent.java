package io.influx.library.custom.browser.content;

import android.os.Bundle;

import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;

/**
 * What BrowserActivity shows: the content sets up the activity's views in onCreate and receives
 * each of the activity's lifecycle calls.
 */
public interface BrowserContent {

	/**
	 * Called once per activity, after its super.onCreate and before any other call.
	 */
	void onCreate(Bundle savedInstanceState, BrowserActivity browserActivity, BrowserParams browserParams);

	void onStart(BrowserActivity browserActivity);

	void onRestart(BrowserActivity browserActivity);

	void onResume(BrowserActivity browserActivity);

	/**
	 * onPause, onStop and onDestroy run before the activity's own super calls.
	 */
	void onPause(BrowserActivity browserActivity);

	void onStop(BrowserActivity browserActivity);

	void onDestroy(BrowserActivity browserActivity);

}
