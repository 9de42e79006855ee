/*
 * Asks the package manager whether an intent would resolve before it is started.
 */
package io.influx.library.utils;

import android.content.Intent;
import android.content.pm.PackageManager;

import io.influx.library.basic.BasicApplication;

public class OtherUtils {

	/**
	 * Whether some installed activity can handle intent.
	 */
	public static boolean isIntentAvailable(Intent intent) {
		PackageManager pm = BasicApplication.getInstance().getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
		// startActivity requires.
		return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

}
