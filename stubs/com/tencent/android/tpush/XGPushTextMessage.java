// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// A pushed text message, as XGPushBaseReceiver hands it to onTextMessage.
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String content;

	XGPushTextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
