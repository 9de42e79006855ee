package io.influx.library.view.headsup;

import android.app.Notification;
import android.content.Context;

/**
 * 悬浮通知:由Builder按Notification.Builder的设置生成,交给HeadsUpManager在屏幕顶部显示.
 */
public class HeadsUp {

	/**
	 * Fixed at buildHeadUp; later Builder changes do not reach this HeadsUp.
	 */
	private final Notification notification;
	/**
	 * A sticky heads-up stays until it is tapped; otherwise it closes itself after a few seconds.
	 */
	private boolean sticky;

	private HeadsUp(Notification notification) {
		this.notification = notification;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	boolean isSticky() {
		return sticky;
	}

	/**
	 * The notification built from the Builder: icon, extras' title and text, fullScreenIntent.
	 */
	Notification getNotification() {
		return notification;
	}

	public static class Builder extends Notification.Builder {

		public Builder(Context context) {
			super(context);
		}

		public HeadsUp buildHeadUp() {
			// Each call builds a new Notification, so every HeadsUp is independent.
			return new HeadsUp(build());
		}
	}
}
