package io.influx.library.custom.browser;

import java.io.Serializable;

/**
 * What BrowserActivity opens; it reaches the activity as its "browser_param" extra.
 */
public class BrowserParams implements Serializable {

	/**
	 * Fixed so serialized instances stay readable while the class keeps its shape.
	 */
	private static final long serialVersionUID = 1L;

	private String url;

	public BrowserParams(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
