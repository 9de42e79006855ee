// Stand-in for ShareSDK (cn.sharesdk), which no registry serves.
// A platform shares by handing the params' title, text and URL (after the text, for a
// SHARE_WEBPAGE) to the platform's app as an ACTION_SEND text; it reports onComplete, or onError
// when that app is not installed.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	/** The action code passed to the listener for a share. */
	private static final int ACTION_SHARE = 9;

	private final Context context;
	private final String packageName;
	private PlatformActionListener listener;

	protected Platform(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, new IllegalStateException(packageName + " is not installed"));
			}
			return;
		}
		StringBuilder text = new StringBuilder();
		if (params.text != null) {
			text.append(params.text);
		}
		if (params.shareType == SHARE_WEBPAGE && params.url != null) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(params.url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, e);
			}
			return;
		}
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {

		String title;
		String text;
		int shareType;
		String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
