/*
 * Shows each HeadsUp as a system alert window pinned to the top of the screen, holding the
 * notification's icon, title and text. The showing map ties each id to its live window, so notify
 * first removes any window for that id, and dismiss is where windows leave the screen. A tap sends
 * the fullScreenIntent, if there is one, and dismisses the window. A heads-up that is not sticky
 * also schedules its own dismissal on the main thread.
 */
package io.influx.library.view.headsup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import io.influx.library.R;

/**
 * 在屏幕顶部以悬浮窗显示HeadsUp:图标、标题和文字;点击发出其全屏Intent并关闭;
 * 非常驻的几秒后自动关闭;同一id的新HeadsUp替换正在显示的那个.
 */
public class HeadsUpManager {

	/** How long a heads-up that is not sticky stays, in milliseconds. */
	private static final long DISMISS_DELAY = 4000;

	private static HeadsUpManager instant;

	private final Context context;
	private final WindowManager windowManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The window showing for each id. */
	private final SparseArray<View> showing = new SparseArray<View>();

	private HeadsUpManager(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized HeadsUpManager getInstant(Context context) {
		if (instant == null) {
			// The application context is kept, so the singleton holds no activity. Contexts from
			// later calls are ignored.
			instant = new HeadsUpManager(context.getApplicationContext());
		}
		return instant;
	}

	public void notify(final int id, HeadsUp headsUp) {
		// Removes any earlier window with the same id, so at most one window shows per id.
		dismiss(id);
		Notification notification = headsUp.getNotification();
		final View view = LayoutInflater.from(context).inflate(R.layout.headsup_window, null);
		((ImageView) view.findViewById(R.id.headsup_icon)).setImageResource(notification.icon);
		((TextView) view.findViewById(R.id.headsup_title)).setText(
				notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		((TextView) view.findViewById(R.id.headsup_text)).setText(
				notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		final PendingIntent intent = notification.fullScreenIntent;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intent != null) {
					try {
						intent.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}
				// Runs even when sending fails, so a tap still closes the window.
				dismiss(id);
			}
		});

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		windowManager.addView(view, params);
		showing.put(id, view);

		if (!headsUp.isSticky()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only this window: a newer heads-up with the same id may have replaced it.
					if (showing.get(id) == view) {
						dismiss(id);
					}
				}
			}, DISMISS_DELAY);
		}
	}

	private void dismiss(int id) {
		View view = showing.get(id);
		if (view != null) {
			// The entry is cleared before removal, so a pending timer for this window later finds
			// no match and does nothing.
			showing.remove(id);
			windowManager.removeView(view);
		}
	}
}
