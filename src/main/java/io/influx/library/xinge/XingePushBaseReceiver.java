/*
 * Receives XG push messages and shows each as a heads-up window, a status-bar notification, or
 * both. onTextMessage parses the JSON content into a PushMsg, keeps it in pushMsg and passes it to
 * onTextResult, which picks the display from the "type" entry of the message's action map. Both
 * display methods use the "action" entry as the URI to view on tap and show nothing unless the
 * app_icon_name property is set. The registration, tag and click callbacks are empty.
 */
package io.influx.library.xinge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import io.influx.library.R;
import io.influx.library.basic.BasicAppConfig;
import io.influx.library.utils.ExtensionUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.LogUtils;
import io.influx.library.view.headsup.HeadsUp;
import io.influx.library.view.headsup.HeadsUpManager;

/**
 * 继承XGPushBaseReceiver,用于接收信鸽推送的消息,并以悬浮窗和/或通知栏的形式展示.
 * 
 */
public class XingePushBaseReceiver extends XGPushBaseReceiver {

	/**
	 * Holds the message parsed by the latest onTextMessage call; each new message replaces it.
	 */
	protected PushMsg pushMsg;

	/**
	 * 反馈消息
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		LogUtils.i("message.getContent()=" + message.getContent());
		if (context == null || message == null) {
			return;
		}
		String msgJson = message.getContent();
		// Gson maps the JSON fields onto PushMsg; an empty content string yields null, which
		// onTextResult ignores.
		pushMsg = JsonUtils.getGson().fromJson(msgJson, PushMsg.class);
		onTextResult(context, pushMsg);
	}

	/**
	 * 通知点击回调
	 */
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	/**
	 * 通知展示
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult message) {
	}

	/**
	 * 反注册回调
	 * 
	 * @param errorCode
	 *            0表示反注册成功
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	/**
	 * 注册回调
	 * 
	 * @param errorCode
	 *            0代表注册成功，其它为注册失败
	 * @param registerResult
	 *            注册的信息，具体字段可参照XGPushRegisterResult类
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult registerResult) {
	}

	/**
	 * 为某个标签设置的回调
	 * 
	 * @param errorCode
	 *            0代表成功，其它为失败
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	/**
	 * 为某个标签删除的回调
	 * 
	 * @param errorCode
	 *            0代表成功，其它为失败
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	public void onTextResult(Context context, PushMsg msg) {
		LogUtils.i("onResult");
		if (msg != null) {
			int typeInt = 0;
			// A missing or empty type counts as 0. Type 0 and any unlisted number show both views,
			// 1 shows only the notification, 2 only the heads-up; for example "type":"1" gives a
			// notification alone.
			if (!TextUtils.isEmpty(msg.getAction().get("type"))) {
				typeInt = Integer.parseInt(msg.getAction().get("type"));
			}
			switch (typeInt) {
			case 0:
				showSystemWindow(context, msg);
				showNotification(context, msg);
				break;
			case 1:
				showNotification(context, msg);
				break;
			case 2:
				showSystemWindow(context, msg);
				break;
			default:
				showSystemWindow(context, msg);
				showNotification(context, msg);
				break;

			}
		}
	}

	public void showSystemWindow(Context context, PushMsg msg) {
		String app_icon_name = BasicAppConfig.getInstance().getProperties()
				.getProperty("app_icon_name");
		if (!TextUtils.isEmpty(app_icon_name)) {
			final HeadsUpManager manager = HeadsUpManager.getInstant(context);
			// 新建Intent，并使用PendingIntent封装Intent，利于android管理任务栈
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(msg.getAction().get("action")));
			// Request code 1 with FLAG_UPDATE_CURRENT makes Android reuse a matching existing
			// PendingIntent and update its extras instead of creating another.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			HeadsUp.Builder builder = new HeadsUp.Builder(context);
			builder.setContentTitle(context
					.getString(R.string.headsup_manager_title_tx));
			// 声音和灯光
			builder.setDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_LIGHTS);
			// The configured name is resolved as a drawable resource and used as the heads-up
			// small icon.
			builder.setSmallIcon(ExtensionUtils.getResId(app_icon_name,
					"drawable"));
			builder.setFullScreenIntent(pendingIntent, false);
			builder.setContentText(msg.getContent());
			HeadsUp headsup = builder.buildHeadUp();
			headsup.setSticky(true);
			manager.notify(1, headsup);
		}

	}

	public void showNotification(Context context, PushMsg msg) {
		String app_icon_name = BasicAppConfig.getInstance().getProperties()
				.getProperty("app_icon_name");
		// This notification uses the fixed icon_noti drawable, yet it is still shown only when
		// app_icon_name is set.
		if (!TextUtils.isEmpty(app_icon_name)) {
			final NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// 新建Intent，并使用PendingIntent封装Intent，利于android管理任务栈
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(msg.getAction().get("action")));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Notification
			Notification.Builder notificationBuilder = new Notification.Builder(
					context);
			notificationBuilder.setSmallIcon(R.drawable.icon_noti);
			notificationBuilder.setTicker(context
					.getString(R.string.notification_ticker_text));
			notificationBuilder.setContentTitle(context
					.getString(R.string.headsup_manager_title_tx));// 设置通知标题
			notificationBuilder.setContentText(msg.getContent());
			notificationBuilder.setContentIntent(pendingIntent);
			notificationBuilder.setNumber(1);
			Notification notification = notificationBuilder.getNotification();
			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// The fixed id 1 makes each new push replace the earlier notification instead of
			// adding another.
			manager.notify(1, notification);
		}

	}

}
