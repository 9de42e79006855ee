package io.influx.library.web.listener;

import io.influx.library.web.HttpRequest;

import java.net.HttpURLConnection;

/**
 * Callbacks of HttpRequest.send(). All but the *MainThread ones run on the request's pool thread, in
 * this order: onPrepare, onConnectionSetting, then onSuccess (and onSuccessMainThread posted to the
 * main thread) or, when anything before has thrown, onError (and onErrorMainThread); onFinally last.
 */
public abstract class HttpRequestListener {

	/**
	 * Runs before the URL is built, so params added here still reach the request.
	 */
	public abstract void onPrepare(HttpRequest httpRequest);

	/**
	 * Last chance to set the connection up (timeouts, headers) before it is connected.
	 */
	public abstract void onConnectionSetting(HttpURLConnection connection);

	/**
	 * The server answered with a status below 400; read the response from connection.
	 */
	public abstract void onSuccess(HttpURLConnection connection) throws Exception;

	/**
	 * For a status of 400 or more, this gets an IOException reading "HTTP <code> from <url>".
	 */
	public abstract void onError(Exception exception);

	public abstract void onErrorMainThread(Exception e);

	public abstract void onSuccessMainThread();

	/**
	 * If this throws, send() only logs it.
	 */
	public abstract void onFinally() throws Exception;

}
