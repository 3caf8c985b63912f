/*
 * Covers the settings screen: cache size and clearing, the version check against the test server's
 * answer, the APK download, cancelling it, feedback, and the silent check when the main screen
 * starts. Robolectric only records started services, so each download test takes the recorded
 * intent and builds DownloadService itself. The download's notification intent is used to open
 * DownloadActivity. apk is the path the service saves to, and the tests check its presence and
 * length. The update tests also count UpdateBroadcast receivers registered on the application.
 */
package com.lanvimex.yuexianghui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.service.DownloadService;
import com.lanvimex.yuexianghui.ui.DownloadActivity;
import com.lanvimex.yuexianghui.ui.FeedbackActivity;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.ui.MySettingActivity;
import com.lanvimex.yuexianghui.utils.LocationUtil;
import com.lanvimex.yuexianghui.utils.VersionManager;
import com.sun.net.httpserver.HttpServer;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

public class SettingsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The download's save path, deleted when a notice shows and filled by a finished download.
     */
    private final File apk = new File(DownloadService.saveFileName);

    private static Activity open(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String text(Object owner, int id) {
        // The owner must be an Activity or an AlertDialog. Anything else fails the cast.
        View v = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((AlertDialog) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Creates any missing parent folders, then writes size zero bytes.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    private void setVersionCode(int code) {
        // Changes the versionCode stored in Robolectric's package manager. The update test shows
        // that 2 makes the check report the app as current.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }

    private int updateReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += w.broadcastReceiver instanceof VersionManager.UpdateBroadcast ? 1 : 0;
        }
        return n;
    }

    /**
     * Finds a thread BLOCKED inside enqueueMessage with DownloadService on its stack. That is, the
     * download is trying to post to the main looper while the test holds the queue's lock.
     */
    private static boolean downloadBlocked() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String stack = Arrays.toString(e.getValue());
            if (e.getKey().getState() == Thread.State.BLOCKED && stack.contains("enqueueMessage") && stack.contains("DownloadService")) {
                return true;
            }
        }
        return false;
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The idle runs the work the button click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the update check in settings and waits for the "版本更新" dialog. */
    private AlertDialog noticeFromSettings() throws Exception {
        open(MySettingActivity.class).findViewById(R.id.rl_check_update).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cacheSizeShowsAndClearing() throws Exception {
        // Two 1024-byte files, one in a subfolder of the internal cache and one in the external
        // cache, must show as 2.00KB. So the size covers both folders, including subfolders.
        write(new File(app.getCacheDir(), "img/a"), 1024);
        write(new File(app.getExternalCacheDir(), "b"), 1024);
        Activity set = open(MySettingActivity.class);
        assertEquals("当前版本:1.0", text(set, R.id.tv_current_version));
        assertEquals("2.00KB", text(set, R.id.tv_cache_show));
        set.findViewById(R.id.rl_clear_cache).performClick();
        assertEquals("0B", text(set, R.id.tv_cache_show));
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getCacheDir().list().length);
    }

    @Test
    public void updateCheckShowsDialogOrToast() throws Exception {
        write(apk, 10);
        AlertDialog notice = noticeFromSettings();
        assertEquals("版本更新", shadowOf(notice).getTitle());
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("1. 新增优惠券分享\n"));
        // An APK left at the save path is gone by the time the notice shows.
        assertFalse(apk.exists());
        notice.dismiss();
        setVersionCode(2);
        open(MySettingActivity.class).findViewById(R.id.rl_check_update).performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // With the current version, only a toast appears and the earlier notice is not shown
        // again. After the checks, exactly one update receiver remains registered.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, updateReceivers());
        // a page that is not JSON (a proxy's error page) is a failed check
        HttpServer page = answering("<html>502 Bad Gateway</html>");
        open(MySettingActivity.class).findViewById(R.id.rl_check_update).performClick();
        waitFor(() -> "数据获取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        page.stop(0);
    }

    @Test
    public void downloadWritesFileReportsProgressAndInstalls() throws Exception {
        tap(noticeFromSettings(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // Starts the service by hand with flags 0 and startId 1.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent holds the intent that opens the download screen.
        Activity screen = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        assertTrue(text(screen, R.id.tv_content).startsWith("1. 新增优惠券分享\n"));
        waitFor(screen::isFinishing);
        assertEquals("100%", text(screen, R.id.tv_percent));
        // 1200000 bytes divided by 1048576 is about 1.144, shown as 1.14MB.
        assertEquals("1.14MB/1.14MB", text(screen, R.id.tv_length));
        assertEquals("100%", text(progress, R.id.tv_percent));
        assertEquals("正在等待升级:1.14MB", text(progress, R.id.tv_size));
        assertFalse(progress.isShowing());
        assertEquals(1200000, apk.length());
        // The first started activity carries fromdownload, and the next one is the install intent
        // for the saved APK.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("fromdownload", false));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void failedDownloadStopsAndTells() throws Exception {
        tap(noticeFromSettings(), AlertDialog.BUTTON_POSITIVE);
        // The server is stopped before the service starts, so the download's request fails.
        server.stop();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> "数据获取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void cancelStopsDownload() throws Exception {
        tap(noticeFromSettings(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // holding the queue stops the connected download thread at its first message until the cancel is in
        synchronized (Looper.getMainLooper().getQueue()) {
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            waitFor(SettingsTest::downloadBlocked);
            tap(progress, AlertDialog.BUTTON_NEGATIVE);
            // The negative button starts the service again with the cancel intent. It is delivered
            // as startId 2 before the lock is released.
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        }
        assertEquals("已取消下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(progress, R.id.tv_size).startsWith("正在等待升级:"));
        // The sleep and idle give the released thread time to stop. The file must be shorter than
        // a full download, and no install may start.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(apk.length() < 1200000);
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void feedbackIsSentOrEmptyToasts() throws Exception {
        Activity feedback = open(FeedbackActivity.class);
        feedback.findViewById(R.id.rl_coupoon_hall).performClick();
        Activity submit = next(feedback);
        submit.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.et_edit_feedback_content)).setText("领券后找不到");
        ((EditText) submit.findViewById(R.id.et_contact_way)).setText("13800000001");
        submit.findViewById(R.id.tv_submit).performClick();
        waitFor(submit::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The test server records each feedback post, and the first one must carry both typed
        // fields.
        Map<String, String> stored = server.feedback().get(0);
        assertEquals("领券后找不到", stored.get("content"));
        assertEquals("13800000001", stored.get("contact"));
    }

    @Test
    public void mainChecksSilentlyOnStartButNotFromDownload() throws Exception {
        LocationUtil.startLocation();
        // Waits for a located city before any screen opens.
        waitFor(() -> AppContext.instance.cityLoc != null);
        Activity download = open(DownloadActivity.class);
        download.findViewById(R.id.btn_back).performClick();
        assertTrue(next(download) instanceof MainActivity);
        // A main screen opened from the download screen registers no update receiver.
        assertEquals(0, updateReceivers());
        open(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("版本更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        setVersionCode(2);
        Activity current = open(MainActivity.class);
        waitFor(() -> current.findViewById(R.id.listView).getVisibility() == View.VISIBLE);
        // The sleep and idle give the silent check time to finish. With a current version, it
        // shows no toast and no dialog.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
