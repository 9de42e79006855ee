// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves.
// Only the members the app's XingePushBaseReceiver overrides are here; a push arrives as a
// broadcast of ACTION_PUSH_MESSAGE carrying the message text in EXTRA_CONTENT.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** The broadcast action of a pushed text message. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	/** The extra that holds the pushed message text. */
	public static final String EXTRA_CONTENT = "content";

	/**
	 * This stub dispatches only text pushes, never the other callbacks, unlike the XG SDK.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
}
