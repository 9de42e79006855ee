/*
 * One Gson, built when the class loads and shared by all callers.
 */
package io.influx.library.utils;

import com.google.gson.Gson;

public class JsonUtils {

	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}

}
