/*
 * Reads the app_url_scheme, main_activity_class and app_server_url keys from the settings file on
 * each call, and caches nothing here.
 */
package io.influx.library.basic;

/**
 * The app's scheme, main screen and server, read from the settings file (BasicAppConfig).
 */
public class BasicAppInfo {

	private static BasicAppInfo instance;

	private BasicAppInfo() {
	}

	public static synchronized BasicAppInfo getInstance() {
		if (instance == null) {
			instance = new BasicAppInfo();
		}
		return instance;
	}

	public String getAppUrlScheme() {
		// Returns null when the key is absent from the file.
		return BasicAppConfig.getInstance().getProperties().getProperty("app_url_scheme");
	}

	public Class<?> getMainActivityClass() {
		String className = BasicAppConfig.getInstance().getProperties().getProperty("main_activity_class");
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A name that matches no class fails at once instead of returning null.
			throw new IllegalStateException("main_activity_class not found: " + className, e);
		}
	}

	public String getAppServerUrl() {
		return BasicAppConfig.getInstance().getProperties().getProperty("app_server_url");
	}

}
