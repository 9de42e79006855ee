package io.influx.library.swap;

/**
 * Declares an extra a screen expects: its key, the type of its value and whether it is required.
 */
public class SwapDeclareBean {

	private String key;
	private Class<?> type;
	private boolean required;

	/**
	 * key names the extra, as SwapParamBean's key does.
	 */
	public SwapDeclareBean(String key, Class<?> type, boolean required) {
		this.key = key;
		this.type = type;
		this.required = required;
	}

}
