package io.influx.library.swap;

/**
 * One extra handed to the started screen: the value travels as a Serializable under key.
 */
public class SwapParamBean {

	private String key;
	private Object value;

	/**
	 * For filling by setters. The value must be Serializable once handed to SwapHandle.
	 */
	public SwapParamBean() {
	}

	public SwapParamBean(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
