package io.influx.library.initial;

import java.util.List;

/**
 * The tab names Initial stored; null until it has stored some.
 */
public class TaberUtils {

	/**
	 * volatile so a list stored from a pool thread is seen on the main thread.
	 */
	private static volatile List<String> tabers;

	public static List<String> getTabers() {
		return tabers;
	}

	static void setTabers(List<String> list) {
		tabers = list;
	}

}
