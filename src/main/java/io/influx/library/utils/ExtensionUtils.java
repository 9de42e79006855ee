package io.influx.library.utils;

import io.influx.library.basic.BasicApplication;

public class ExtensionUtils {

	/**
	 * The id of the app's resource name of type type ("drawable", "string", ...), 0 when there is none.
	 */
	public static int getResId(String name, String type) {
		BasicApplication app = BasicApplication.getInstance();
		// Looks only in the app's own package. It needs BasicApplication created.
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

}
