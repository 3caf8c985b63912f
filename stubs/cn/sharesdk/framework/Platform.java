// Stand-in for ShareSDK's Platform: one share target. A share is recorded (ShareSDK.lastShared());
// a text-message share opens the phone's SMS screen with the text, as the real one does.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.system.text.ShortMessage;

import java.util.HashMap;
import java.util.Map;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private final Context context;
    private final String name;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /** No account is ever signed in through this stand-in. */
    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
    }

    /**
     * Here share records at once and reports to no listener, unlike ShareSDK, whose share runs
     * asynchronously and reports through a PlatformActionListener.
     */
    public void share(ShareParams params) {
        Map<String, Object> shared = new HashMap<String, Object>(params.values);
        shared.put("platform", name);
        ShareSDK.lastShared = shared;
        if (ShortMessage.NAME.equals(name)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", (String) params.values.get("text"));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static class ShareParams {

        final Map<String, Object> values = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
