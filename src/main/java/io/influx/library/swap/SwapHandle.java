/*
 * Starts screens with extras built from SwapParamBean pairs, and lets the current screen's filters
 * stop the start. parseAppUrl turns an app link into a class and parameters that a caller can pass
 * back to startActivity. Both startActivity forms build the intent the same way and consult the
 * same filters.
 */
package io.influx.library.swap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicFragmentActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app's screens and reads the app's own links.
 */
public class SwapHandle {

	public static void startActivity(Context context, Class<?> cls, SwapParamBean... params) {
		Intent intent = buildIntent(context, cls, params);
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context needs a new task. The flag is added
			// before the filters run, so they see the intent as it will be sent.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (isIntercepted(context, intent)) {
			return;
		}
		context.startActivity(intent);
	}

	public static void startActivity(Fragment fragment, Class<?> cls, SwapParamBean... params) {
		// The host activity supplies the filters, while the fragment itself starts the intent.
		Context context = fragment.getActivity();
		Intent intent = buildIntent(context, cls, params);
		if (isIntercepted(context, intent)) {
			return;
		}
		fragment.startActivity(intent);
	}

	/**
	 * Reads a link "&lt;scheme&gt;://&lt;class name&gt;?k=v&amp;...".
	 *
	 * @return class_name (String), map_params (the query, Map&lt;String, Object&gt;), taget_class (the
	 *         named Class, null when there is none) and taget_params_array (the query as
	 *         SwapParamBean[], null when there is no query); null when the link can't be parsed
	 */
	public static Map<String, Object> parseAppUrl(String url) {
		if (url == null) {
			return null;
		}
		int schemeEnd = url.indexOf("://");
		// Rejects links with no "://", and links where it opens the string, such as "://x".
		if (schemeEnd <= 0) {
			return null;
		}
		String rest = url.substring(schemeEnd + 3);
		String className;
		String query;
		int q = rest.indexOf('?');
		if (q < 0) {
			className = rest;
			query = "";
		} else {
			className = rest.substring(0, q);
			query = rest.substring(q + 1);
		}
		if (className.length() == 0) {
			return null;
		}

		Map<String, Object> paramsMap = new LinkedHashMap<String, Object>();
		List<SwapParamBean> paramsList = new ArrayList<SwapParamBean>();
		if (query.length() > 0) {
			for (String pair : query.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					key = URLDecoder.decode(key, "UTF-8");
					value = URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				} catch (IllegalArgumentException e) {
					// A bad escape such as "%zz" makes the whole link unparsable.
					return null;
				}
				paramsMap.put(key, value);
				paramsList.add(new SwapParamBean(key, value));
			}
		}

		Class<?> targetClass;
		try {
			targetClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			// An unknown class still yields a result, with taget_class null and class_name kept.
			targetClass = null;
		}

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("class_name", className);
		result.put("map_params", paramsMap);
		result.put("taget_class", targetClass);
		result.put("taget_params_array", paramsList.isEmpty() ? null
				: paramsList.toArray(new SwapParamBean[paramsList.size()]));
		return result;
	}

	private static Intent buildIntent(Context context, Class<?> cls, SwapParamBean... params) {
		Intent intent = new Intent(context, cls);
		// An explicit null array, as in startActivity(ctx, cls, (SwapParamBean[]) null), adds no
		// extras.
		if (params != null) {
			for (SwapParamBean bean : params) {
				// Each value must be Serializable, or this cast throws ClassCastException.
				intent.putExtra(bean.getKey(), (Serializable) bean.getValue());
			}
		}
		return intent;
	}

	private static boolean isIntercepted(Context context, Intent intent) {
		// Only BasicActivity and BasicFragmentActivity supply filters. Other contexts and a null
		// list never intercept, and the first filter that returns true stops the start.
		List<SwapFilter> filters = null;
		if (context instanceof BasicActivity) {
			filters = ((BasicActivity) context).getIntercept();
		} else if (context instanceof BasicFragmentActivity) {
			filters = ((BasicFragmentActivity) context).getIntercept();
		}
		if (filters != null) {
			for (SwapFilter filter : filters) {
				if (filter.intercept(context, intent)) {
					return true;
				}
			}
		}
		return false;
	}

}
