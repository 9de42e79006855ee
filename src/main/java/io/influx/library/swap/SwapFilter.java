package io.influx.library.swap;

import android.content.Context;
import android.content.Intent;

/**
 * A filter a screen returns from getIntercept(); SwapHandle asks it before that screen starts
 * another one.
 */
public interface SwapFilter {

	/**
	 * @return true to stop the start of intent
	 */
	boolean intercept(Context context, Intent intent);

}
