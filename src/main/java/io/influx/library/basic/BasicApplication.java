package io.influx.library.basic;

import android.app.Application;

/**
 * The app's Application; the rest of the app reaches the application context through getInstance().
 */
public class BasicApplication extends Application {

	private static BasicApplication instance;

	public static BasicApplication getInstance() {
		// null until onCreate below has run.
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

}
