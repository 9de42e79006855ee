/*
 * Sends info and debug lines to android.util.Log, with the tag "influx" when none is given.
 */
package io.influx.library.utils;

import android.util.Log;

/**
 * Logging for the app.
 */
public class LogUtils {

	private static final String TAG = "influx";

	public static void i(String message) {
		// String.valueOf turns a null message into the text "null".
		Log.i(TAG, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

}
