/*
 * Builds a form-encoded query from text params kept in the order they were added, and runs one
 * HTTP exchange on the shared thread pool, reporting each stage to an HttpRequestListener. Add
 * params before send(). getFullUrl() and the pool thread both read them through getQuery() only
 * when they run. A GET carries the query in its URL and a POST in its body. Callbacks run on the
 * pool thread, except the two *MainThread ones, which are posted to the main looper.
 */
package io.influx.library.web;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.LogUtils;
import io.influx.library.utils.ThreadPoolUtils;
import io.influx.library.web.listener.HttpRequestListener;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: its method, URL and text params. send() runs it on the thread pool and drives
 * its listener.
 */
public class HttpRequest {

	private String method;
	private String url;
	private HttpRequestListener listener;
	/**
	 * LinkedHashMap keeps insertion order, so the query lists params in the order of the
	 * addTextParam calls. A repeated key keeps its first position but takes the last value.
	 */
	private Map<String, String> textParams = new LinkedHashMap<String, String>();

	public HttpRequest(String method, String url, HttpRequestListener listener) {
		this.method = method;
		this.url = url;
		this.listener = listener;
	}

	public void addTextParam(String key, String value) {
		textParams.put(key, value);
	}

	/**
	 * Adds the app's package (app_package) and version name (app_version).
	 */
	public void addAppInfoParams() {
		BasicApplication app = BasicApplication.getInstance();
		String packageName = app.getPackageName();
		addTextParam("app_package", packageName);
		try {
			// If the package info lookup fails, app_version is left out and only app_package is
			// sent.
			addTextParam("app_version", app.getPackageManager().getPackageInfo(packageName, 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i("HttpRequest", "no package info for " + packageName);
		}
	}

	/**
	 * The URL with the text params as its URL-encoded query.
	 */
	public String getFullUrl() {
		String query = getQuery();
		if (query.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * Sends the request on the thread pool. A GET carries the params in its URL, a POST in its
	 * form-encoded body. A status of 400 or more is an error.
	 */
	public void send() {
		// The Handler is bound to the main looper explicitly, so the *MainThread callbacks reach
		// the main thread whichever thread calls send().
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					listener.onPrepare(HttpRequest.this);
					// Only POST, in any case, puts the params in the body. Every other method, PUT
					// included, sends them in the URL.
					boolean post = "POST".equalsIgnoreCase(method);
					connection = (HttpURLConnection) new URL(post ? url : getFullUrl()).openConnection();
					connection.setRequestMethod(method.toUpperCase());
					byte[] body = null;
					if (post) {
						body = getQuery().getBytes("UTF-8");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
					}
					// Runs after Content-Type is set, so the listener can override it. It runs
					// before getOutputStream() and getResponseCode(), which connect.
					listener.onConnectionSetting(connection);
					if (body != null) {
						OutputStream os = connection.getOutputStream();
						try {
							os.write(body);
						} finally {
							os.close();
						}
					}
					int code = connection.getResponseCode();
					// Turning a status of 400 or more into an IOException sends it down the error
					// path, so onSuccess is skipped. An exception thrown inside onSuccess also
					// lands in onError, and onSuccessMainThread is then not posted.
					if (code >= 400) {
						throw new IOException("HTTP " + code + " from " + connection.getURL());
					}
					listener.onSuccess(connection);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSuccessMainThread();
						}
					});
				} catch (final Exception e) {
					listener.onError(e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onErrorMainThread(e);
						}
					});
				} finally {
					// An exception from onFinally is only logged, so disconnect() still runs.
					try {
						listener.onFinally();
					} catch (Exception e) {
						LogUtils.i("HttpRequest", "onFinally: " + e);
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}

	private String getQuery() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : textParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				// A null value encodes as an empty one. URLEncoder writes a space as '+', so key
				// "a b" with value "x&y" becomes "a+b=x%26y".
				sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch does not occur in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

}
