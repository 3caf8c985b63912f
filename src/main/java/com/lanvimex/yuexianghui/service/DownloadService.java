/*
 * Started service that downloads an APK to external storage on a worker thread, reports progress
 * through broadcasts and an ongoing notification, and opens the package installer when done.
 * onStartCommand reads "apkurl", "content" and "start". If start is true, it launches a download
 * thread unless one is already alive. If start is false, it sets interceptFlag so the read loop
 * ends, cancels the notification 100 ms later, and stops the service. The worker thread never
 * touches the notification or broadcasts directly: it posts messages to mHandler, which was
 * created with the service on the main thread. Fields such as progress, lastRate and interceptFlag
 * are shared between that thread and the main thread.
 */
package com.lanvimex.yuexianghui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvinor.yuexh.R;
import com.lanvimex.yuexianghui.ui.DownloadActivity;
import com.lanvimex.yuexianghui.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {
    /**
     * Message what-codes posted by the download thread or init and dispatched in
     * mHandler.handleMessage.
     */
    private static final int GET_TOTAL_SIZE = 1;
    private static final int DOWNLOAD_ING = 2;
    private static final int DOWNLOAD_OVER = 3;
    private static final int CANCEL_NOTIFICATION = 4;
    private static final int DOWNLOAD_FAIL = 5;
    /* 下载保存路径 */
    private static final String savePath = Environment
            .getExternalStorageDirectory().getPath() + "/lanvimex/";
    /* 下载文件名 */
    public static final String saveFileName = savePath + "xiaoyueguanjia.apk";
    /**
     * One id is used for setup, progress updates and cancel, so there is only ever one download
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * The last percentage posted, so the thread posts at most one progress message per percentage
     * point.
     */
    private int lastRate = 0;
    /* 进度条与通知UI刷新的handler和msg常量 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every event uses this one action; the extras tell receivers whether it carries the
            // total size, progress or completion.
            Intent intent = new Intent("com.zenvinor.yuexh.update");

            switch (msg.what) {
                case GET_TOTAL_SIZE:
                    // getContentLength returns -1 when the server sends no length, and that value
                    // is passed on as is.
                    int total_size = msg.arg1;
                    intent.putExtra("total", total_size);
                    DownloadService.this.sendBroadcast(intent);
                    break;
                case DOWNLOAD_ING:
                    int rate = msg.arg1;
                    int total = msg.arg2;
                    // obj carries the boxed byte count, set by the thread as msg.obj = count.
                    int count = (Integer) msg.obj;
                    // Percentages above 100 are dropped, so the notification bar never exceeds its
                    // maximum of 100.
                    if (rate <= 100) {
                        intent.putExtra("progress", rate);
                        intent.putExtra("length", total);
                        intent.putExtra("count", count);
                        DownloadService.this.sendBroadcast(intent);
                        Log.e("progress", "当前下载进度:" + progress + "%");
                        // 由builder更新通知进度
                        mNotification = mBuilder.setProgress(100, rate, false).build();
                        // FLAG_NO_CLEAR keeps the user from clearing the notification while the
                        // download runs.
                        mNotification.flags = Notification.FLAG_NO_CLEAR;
                        Intent intent_notify = new Intent(DownloadService.this,
                                DownloadActivity.class);
                        intent_notify.putExtra("download", true);
                        intent_notify.putExtra("state", false);
                        intent_notify.putExtra("progress", progress);
                        intent_notify.putExtra("length", total);
                        intent_notify.putExtra("content", updateContent);
                        intent_notify.putExtra("count", count);
                        intent_notify.putExtra("isbackshow", 1);
                        contentIntent = PendingIntent.getActivity(
                                DownloadService.this, 0, intent_notify,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // Posting with the same id updates the existing notification in place.
                        mNotificationManager.notify(NOTIFICATION_ID,
                                mNotification);
                    }
                    break;
                case DOWNLOAD_OVER:
                    // state=true tells receivers the file is complete.
                    intent.putExtra("state", true);
                    DownloadService.this.sendBroadcast(intent);
                    // The service stops itself before installApk, because the installer runs as a
                    // separate activity.
                    DownloadService.this.stopSelf();
                    mNotificationManager.cancel(NOTIFICATION_ID);
                    installApk();
                    break;
                case CANCEL_NOTIFICATION:
                    mNotificationManager.cancel(NOTIFICATION_ID);
                    break;
                // Reached on a malformed URL or an IO error in the thread; the notification is
                // removed and a toast is shown.
                case DOWNLOAD_FAIL:
                    DownloadService.this.stopSelf();
                    mNotificationManager.cancel(NOTIFICATION_ID);
                    ToastUtil.show("数据获取失败，请稍后重试");
                    break;
            }
        }
    };
    private NotificationManager mNotificationManager;
    /**
     * Checked in init so that a repeated start request does not launch a second concurrent
     * download.
     */
    private Thread downLoadThread;
    private String apkUrl;
    private String updateContent;
    /**
     * Set by a start=false request and read by the worker loop after each chunk.
     */
    private boolean interceptFlag;
    private PendingIntent contentIntent;
    private Notification mNotification;
    private NotificationCompat.Builder mBuilder;
    private int length_total;
    private int progress;
    /**
     * Runs on downLoadThread and streams apkUrl to saveFileName in 1024-byte chunks, posting
     * progress only when the whole percentage rises.
     */
    private Runnable mDownApkRunnable = new Runnable() {
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(apkUrl);
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.connect();
                // The total drives the percentage; for example, 2,048,000 bytes means each 20,480
                // bytes read is one point.
                length_total = conn.getContentLength();

                is = conn.getInputStream();
                Message msg_totalsize = mHandler.obtainMessage();
                msg_totalsize.what = DownloadService.GET_TOTAL_SIZE;
                msg_totalsize.arg1 = length_total;
                mHandler.sendMessage(msg_totalsize);
                File file = new File(savePath);
                if (!file.exists()) {
                    // Creates the folder under external storage on the first download.
                    file.mkdirs();
                }
                File apkFile = new File(saveFileName);
                // Opening the stream replaces any APK left from an earlier download.
                fos = new FileOutputStream(apkFile);
                int count = 0;
                byte buf[] = new byte[1024];
                // When interceptFlag turns true, the loop ends after the current chunk without
                // DOWNLOAD_OVER, so the bytes written so far stay in saveFileName.
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // For example, 1,024,000 of 2,048,000 bytes gives (1,024,000 / 2,048,000) ×
                    // 100 = 50.
                    progress = (int) (((float) count / length_total) * 100);
                    // 更新进度
                    Message msg = mHandler.obtainMessage();
                    msg.what = DownloadService.DOWNLOAD_ING;
                    msg.arg1 = progress;
                    msg.arg2 = length_total;
                    msg.obj = count;
                    // Throttles messages: a 10,485,760-byte file takes 10,240 reads but produces
                    // about 100 progress messages.
                    if (progress >= lastRate + 1) {
                        // After cancel no progress is posted, but lastRate still advances.
                        if (!interceptFlag) {
                            mHandler.sendMessage(msg);
                        }
                        lastRate = progress;
                    }
                    // read returns -1 at end of stream; a value of 0 is also treated as the end,
                    // and it triggers install.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        mHandler.sendEmptyMessage(DownloadService.DOWNLOAD_OVER);
                        break;
                    }
                    // Only reached with a positive numread, so just the bytes actually read are
                    // written.
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);// 点击取消就停止下载.
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Both failure paths post DOWNLOAD_FAIL, which stops the service and removes the
                // notification.
                mHandler.sendEmptyMessage(DownloadService.DOWNLOAD_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DownloadService.DOWNLOAD_FAIL);
            } finally {
                // 完成、取消或出错时都关闭流和连接
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Disconnect comes after the streams close, whether the download finished, was
                // cancelled or failed.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        init(intent);
        // The default return value lets the system restart the service with a null intent, which
        // init ignores.
        return super.onStartCommand(intent, flags, startId);
    }

    private void init(Intent intent) {
        if (intent != null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            apkUrl = intent.getStringExtra("apkurl");
            updateContent = intent.getStringExtra("content");
            // A missing "start" extra counts as false and is handled as a cancel.
            boolean isStart = intent.getBooleanExtra("start", false);
            if (isStart) {
                interceptFlag = false;
                // A start request during a live download only refreshes apkUrl and updateContent;
                // the running thread has already read its URL.
                if (downLoadThread == null || !downLoadThread.isAlive()) {
                    setUpNotification();
                    // Resetting both counters lets the first percentage of a new download pass the
                    // lastRate check.
                    progress = 0;
                    lastRate = 0;
                    downLoadThread = new Thread(mDownApkRunnable);
                    downLoadThread.start();
                }
            } else {
                interceptFlag = true;
                // The cancel is handled on mHandler 100 ms later, after any progress message
                // already in its queue.
                mHandler.sendEmptyMessageDelayed(CANCEL_NOTIFICATION, 100);
                // The worker thread keeps running until it next checks interceptFlag, even after
                // the service is stopped.
                stopSelf();
            }
        }

    }

    private void setUpNotification() {
        // The builder is kept in mBuilder so that DOWNLOAD_ING handling can update the bar without
        // rebuilding the notification.
        NotificationCompat.Builder builder = mBuilder = new NotificationCompat.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_download);
        builder.setContentTitle("正在下载");
        builder.setProgress(100, 0, false);
        Intent intent = new Intent(this, DownloadActivity.class);
        intent.putExtra("content", updateContent);
        contentIntent = PendingIntent.getActivity(DownloadService.this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        mNotification = builder.build();
        mNotification.flags = Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    private void installApk() {
        File file = new File(saveFileName);
        // Returns without action if the file is missing, for example if it was deleted before the
        // handler ran.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.toString()),
                "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
