package io.influx.library.initial;

import android.os.Handler;
import android.os.Looper;

import io.influx.library.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start-up work.
 */
public class Initial {

	/**
	 * Off the main thread, stores the comma-separated tab names for TaberUtils.getTabers(), then
	 * calls callBack.execute(tabs) on the main thread.
	 */
	public static void initAsyncData(final String tabs, final InitCallBack callBack) {
		// Bound to the main looper, so callBack runs on the main thread whatever thread the caller
		// is on.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				List<String> list = new ArrayList<String>();
				if (tabs != null) {
					// "a, ,b" gives [a, b]: blanks and surrounding spaces are dropped.
					for (String name : tabs.split(",")) {
						name = name.trim();
						if (name.length() > 0) {
							list.add(name);
						}
					}
				}
				// An empty result keeps the tabs stored earlier.
				if (!list.isEmpty()) {
					TaberUtils.setTabers(list);
				}
				// Posted even when nothing was stored.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.execute(tabs);
					}
				});
			}
		});
	}

}
