package io.influx.library.utils;

import android.app.Activity;
import android.content.res.Resources;

public class NavigabarUtils {

	/**
	 * The height in px of the system navigation bar, 0 when the system names none.
	 */
	public static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when absent. The size comes from the resource alone; whether a
		// bar is shown is not checked.
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

}
