// Stand-in for ShareSDK's ShareSDK, a social-share service: hands out the share targets and keeps the
// last share made (lastShared()) as the service's record of it.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Map;

public class ShareSDK {

    static Map<String, Object> lastShared;

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }

    /** The last share's params by setter name (title, titleUrl, text, imageUrl, url, siteUrl, shareType) and "platform"; null before any. */
    public static Map<String, Object> lastShared() {
        return lastShared;
    }
}
