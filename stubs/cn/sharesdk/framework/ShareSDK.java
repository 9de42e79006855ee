// Stand-in for ShareSDK (cn.sharesdk), which no registry serves.
// Keeps the platforms the app shares to (WeChat friends and Moments); only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Platform[] platforms;

	/**
	 * Unlike ShareSDK, this stub ignores the app key.
	 */
	public static synchronized void initSDK(Context context, String appKey) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		platforms = new Platform[] { new Wechat(app), new WechatMoments(app) };
	}

	public static synchronized Platform[] getPlatformList(Context context) {
		if (platforms == null) {
			initSDK(context, null);
		}
		return platforms;
	}

	public static Platform getPlatform(Context context, String name) {
		for (Platform platform : getPlatformList(context)) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
