/*
 * Lazily creates one cached thread pool shared by the app. Threads are created as tasks need them,
 * and idle threads are reused.
 */
package io.influx.library.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared thread pool.
 */
public class ThreadPoolUtils {

	private static ThreadPoolUtils instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	private ThreadPoolUtils() {
	}

	public static synchronized ThreadPoolUtils getInstance() {
		if (instance == null) {
			instance = new ThreadPoolUtils();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		// Returns at once; the task runs on a pool thread.
		executor.execute(runnable);
	}

}
