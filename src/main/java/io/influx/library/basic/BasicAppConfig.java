/*
 * Loads app_config.properties from the assets once and returns the same Properties afterwards.
 * Both methods are synchronized, so concurrent first calls load the file only once.
 */
package io.influx.library.basic;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings file, shipped in its assets.
 */
public class BasicAppConfig {

	private static final String CONFIG_FILE = "app_config.properties";

	private static BasicAppConfig instance;

	private Properties properties;

	private BasicAppConfig() {
	}

	public static synchronized BasicAppConfig getInstance() {
		if (instance == null) {
			instance = new BasicAppConfig();
		}
		return instance;
	}

	public synchronized Properties getProperties() {
		if (properties == null) {
			Properties p = new Properties();
			InputStream is = null;
			try {
				is = BasicApplication.getInstance().getAssets().open(CONFIG_FILE);
				p.load(is);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read assets/" + CONFIG_FILE, e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// nop
					}
				}
			}
			// Stored only after a full load, so a failed read is tried again on the next call.
			properties = p;
		}
		return properties;
	}

}
