package io.influx.library.initial;

/**
 * Called on the main thread once Initial.initAsyncData has finished.
 */
public interface InitCallBack {

	/**
	 * result is the tabs string exactly as passed, possibly null.
	 */
	void execute(String result);

}
