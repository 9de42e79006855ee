/*
 * HTTP listener that reads the whole response body into the protected result field on success and
 * closes the response stream in onFinally; the other callbacks do nothing.
 */
package io.influx.library.web.listener.impl;

import io.influx.library.utils.FileUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.HttpRequestListener;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class StringHttpRequestListener extends HttpRequestListener {

	protected String result;
	private InputStream is = null;

	@Override
	public void onPrepare(HttpRequest httpRequest) {
	}

	@Override
	public void onConnectionSetting(HttpURLConnection connection) {
	}

	@Override
	public void onSuccess(HttpURLConnection connection) throws Exception {
		is = connection.getInputStream();
		result = FileUtils.readStringFromInputStream(is, false);
	}

	@Override
	public void onError(Exception exception) {
	}

	@Override
	public void onErrorMainThread(Exception e) {
	}

	@Override
	public void onSuccessMainThread() {
	}

	@Override
	public void onFinally() throws Exception {
		// The stream is set to null after closing, so a second onFinally call, or one after a
		// request that never opened a stream, does nothing.
		if (is != null) {
			is.close();
			is = null;
		}
	}

}
