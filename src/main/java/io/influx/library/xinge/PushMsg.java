package io.influx.library.xinge;

import java.util.Map;

/**
 * 推送消息,由XingePushBaseReceiver从推送的JSON解析而来:
 * {"content": 消息文字, "action": {"type": 展示方式, "action": 要打开的URL}}
 */
public class PushMsg {

	private String content;
	/**
	 * Its keys are "type" and "action", as in the JSON above.
	 */
	private Map<String, String> action;

	public String getContent() {
		return content;
	}

	public Map<String, String> getAction() {
		return action;
	}

}
