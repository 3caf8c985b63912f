/*
 * Handles JPush broadcasts and processes only custom messages (ACTION_MESSAGE_RECEIVED) that carry
 * extras; all other actions are ignored. The message's extra JSON is parsed into a PushMessage,
 * and its title and content are filled in from the bundle. A notification that opens MainActivity
 * is then shown, and the push's unread count is saved to the "config" preferences. When the app is
 * in the foreground, it also broadcasts "LANVIMEX.PUSH.MESSAGE" so that open screens can refresh.
 */
package com.lanvimex.yuexianghui.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zenvinor.yuexh.R;
import com.google.gson.Gson;
import com.lanvimex.yuexianghui.domain.PushMessage;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.utils.CommonUtils;

public class JPushReceiver extends BroadcastReceiver {

    private PushMessage pushMessage;   //极光推送信息
    private Context mContext;
    private String message;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored in a field because sendNotification and updateMessageNum take no parameters and
        // read the context from here.
        mContext = context;
        initData(intent);
    }

    private void initData(Intent intent) {
        // 自定义消息：内容在EXTRA_MESSAGE，标题在EXTRA_TITLE，附加字段(userMessageId、unreadCount等)为EXTRA_EXTRA中的json
        Bundle bundle = intent.getExtras();
        // Other JPush actions, and broadcasts without extras, end here with no notification and no
        // count update.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) || bundle == null) {
            return;
        }
        message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // A missing or empty extra yields a blank PushMessage; malformed JSON makes Gson throw
        // JsonSyntaxException, so nothing is shown.
        pushMessage = TextUtils.isEmpty(extra) ? new PushMessage() : new Gson().fromJson(extra, PushMessage.class);
        // The title and body are written over whatever the extra JSON held, so they always come
        // from the bundle.
        pushMessage.title = bundle.getString(JPushInterface.EXTRA_TITLE);
        pushMessage.content = message;
        sendNotification();
    }

    private void sendNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle(pushMessage.title);
        builder.setContentText(pushMessage.content);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setTicker(pushMessage.content);
        builder.setAutoCancel(true);
        Intent intent = new Intent(mContext, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every push share and update one
        // PendingIntent to MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // The fixed id 0 means each new push replaces the previous notification rather than
        // stacking.
        manager.notify(0, notification);

        /*
        * 发送更新消息信息
        * */
        updateMessageNum();
    }

    /**
     * 发送更新消息信息
     */
    private void updateMessageNum() {
        SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Overwrites the stored count with the push's value rather than adding to it.
        editor.putInt("unreadCount", pushMessage.unreadCount);
        // commit writes synchronously before the in-app broadcast goes out.
        editor.commit();

        // The broadcast is sent only when CommonUtils reports the app in front.
        if (CommonUtils.isRunningInFront(mContext)) {
            Intent intent = new Intent("LANVIMEX.PUSH.MESSAGE");
            mContext.sendBroadcast(intent);
        }
    }
}
