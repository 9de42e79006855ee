/*
 * Builds a signed share request URL. The bean is serialized to JSON and hashed with MD5 together
 * with the key, and both go out as text parameters beside the fixed controller, action and app
 * info values.
 */
package io.influx.sport.http;

import com.google.gson.Gson;

import io.influx.library.basic.BasicAppInfo;
import io.influx.library.utils.MD5Utils;
import io.influx.library.web.HttpRequest;
import io.influx.sport.bean.watch.ShareBean;

public class NetWorkApi {
    // Appended to the JSON payload before hashing to sign the request
    private static String KEY = "YOUR_SIGN_KEY";

    public static String share(ShareBean bean) {
        Gson gson = new Gson();
        String result = gson.toJson(bean);
        // The same serialized string is hashed here and sent as data, so the digest matches the
        // sent text exactly.
        String data2md5 = MD5Utils.enCode(result + KEY);
        HttpRequest httpRequest = new HttpRequest("POST", BasicAppInfo.getInstance().getAppServerUrl(), null);
        httpRequest.addTextParam("controller", "mobile");
        httpRequest.addTextParam("action", "share");
        httpRequest.addTextParam("data", result);
        httpRequest.addTextParam("key", data2md5);
        httpRequest.addAppInfoParams();
        return httpRequest.getFullUrl();
    }
}
