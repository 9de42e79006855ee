/*
 * Hosts an in-app browser whose behaviour lives in a BrowserContent, chosen by class name from the
 * settings file. The content is created in onCreate and then receives every lifecycle call. This
 * activity declares no filters and no extras of its own.
 */
package io.influx.library.custom.browser;

import android.os.Bundle;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppConfig;
import io.influx.library.custom.browser.content.BrowserContent;
import io.influx.library.swap.SwapDeclareBean;
import io.influx.library.swap.SwapFilter;

import java.util.List;

/**
 * The in-app browser. It opens the BrowserParams of its "browser_param" extra through the
 * BrowserContent class the settings file names (browser_content_class), which lays out the screen.
 */
public class BrowserActivity extends BasicActivity {

	private BrowserContent browserContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is absent; it is passed on unchecked.
		BrowserParams browserParams = (BrowserParams) getIntent().getSerializableExtra("browser_param");
		String className = BasicAppConfig.getInstance().getProperties().getProperty("browser_content_class");
		try {
			// Needs a public no-argument constructor. An unknown class, or one that isn't a
			// BrowserContent, ends in the exception below.
			browserContent = (BrowserContent) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create browser_content_class " + className, e);
		}
		browserContent.onCreate(savedInstanceState, this, browserParams);
	}

	@Override
	protected void onStart() {
		super.onStart();
		browserContent.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		browserContent.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		browserContent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Teardown calls reach the content before super, and start-up calls reach it after super,
		// so the content runs while the activity is still in the matching state.
		browserContent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		browserContent.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		browserContent.onDestroy(this);
		super.onDestroy();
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
