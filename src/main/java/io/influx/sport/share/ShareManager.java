/*
 * Wraps ShareSDK. Init registers the app key, then loads the platform list on a pool thread into a
 * static cache. getSharePlatforms returns that cache, which stays null until the background load
 * finishes. Callers that need it should pass a listener and read the cache after onComplete.
 * Lookup by name asks ShareSDK directly and skips the cache.
 */
package io.influx.sport.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.ThreadPoolUtils;

public class ShareManager {
    private static Platform[] mPlats = null;
    public static final String SHARE_APP_KEY = "YOUR_SHARESDK_APP_KEY";

    static public void initShareSdk() {
        ShareSDK.initSDK(BasicApplication.getInstance(), SHARE_APP_KEY);
        reqSharePlatforms();
    }

    static public void reqSharePlatforms(){
        reqSharePlatforms(null);
    }

    static public void reqSharePlatforms(final GetPlatListener listener) {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mPlats = ShareSDK.getPlatformList(BasicApplication.getInstance());
                if (listener != null) {
                    // onComplete runs on the pool thread, after mPlats has been assigned, not on
                    // the caller's thread.
                    listener.onComplete();
                }
            }
        });
    }

    static public Platform getSharePlatformByName(String platformName) {
        Platform plat = ShareSDK.getPlatform(BasicApplication.getInstance(), platformName);
        return plat;
    }

    static public Platform[] getSharePlatforms() {
        return mPlats;
    }

    public interface GetPlatListener {
        void onComplete();
    }

    public static class PlatformName {
        public static final String WinXin = Wechat.NAME;
        public static final String WinXinFriends = WechatMoments.NAME;
    }
}
