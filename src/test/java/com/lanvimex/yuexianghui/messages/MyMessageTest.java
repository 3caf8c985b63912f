/*
 * Robolectric tests that drive the message list screen against the test server and then check what
 * the server holds afterwards. The helpers open the screen and wait for a row count, scroll to the
 * end to start the next page, press the positive button of the latest dialog, and send raw touch
 * events. Both fields come from the latest call to open, so open must run before any other helper
 * that uses them. Tests that point api.server somewhere else save it first and set it back before
 * the next load. The last test sends a push broadcast and reads the posted notification and the
 * stored unread count.
 */
package com.lanvimex.yuexianghui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.MyMessage;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.ui.MyMessageActivity;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.view.SwipeMenuListView;
import com.sun.net.httpserver.HttpServer;
import com.zenvinor.yuexh.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MyMessageTest extends AppTestBase {

    /**
     * Set by open; every helper below reads this activity and its list.
     */
    private Activity a;
    private SwipeMenuListView list;

    /** The user's messages on the server, page 1 and 2 (null when none). */
    private JSONArray serverMessages() throws Exception {
        // The same t and c form fields the app sends, reused for both page requests.
        String form = "t=" + enc(AppContext.instance.getCurrentUser().token) + "&c=" + LoginMark.getExamineTokenLegal();
        JSONObject o = new JSONObject(post("/app-api/api/user/user-message", form + "&pageIndex=1"));
        JSONArray all = o.optJSONArray("data");
        JSONArray more = new JSONObject(post("/app-api/api/user/user-message", form + "&pageIndex=2")).optJSONArray("data");
        // Page 2 rows are appended after page 1, so one index runs across both pages: 10 rows on
        // page 1 and 3 on page 2 give indexes 0 to 12.
        for (int i = 0; more != null && i < more.length(); i++) {
            all.put(more.get(i));
        }
        return all;
    }

    private void open(final int rows) throws Exception {
        a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        list = (SwipeMenuListView) a.findViewById(R.id.lv_news);
        waitRows(rows);
    }

    private void waitRows(final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list holds two rows besides the messages, so 10 messages give a count of 12.
                // For zero rows the count alone could match before loading ends, so the test also
                // waits for the empty-result panel to show.
                return list.getCount() - 2 == rows && (rows > 0 || a.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
            }
        });
    }

    /** Scrolls to the end of the list, which loads the next page, and waits until the load has ended. */
    private void loadMore() throws Exception {
        // getCount() - 2 is the position of the last message. Idling 200 ms lets the selection
        // settle before the idle-scroll callback, which is what starts the load.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The load has ended once the footer no longer shows the loading string, whether
                // it succeeded or failed.
                return !a.getString(R.string.autolistview_loading).equals(((TextView) list.findViewById(R.id.tv_lookmore)).getText().toString());
            }
        });
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void listShowsMessagesAndLoadsTheNextPage() throws Exception {
        // This account has 10 messages on page 1 and 3 on page 2, as the later row counts show.
        login("13800000030");
        open(10);
        assertTrue(texts(list).contains("[使用说明]"));
        // a load that fails on the network is asked for again by the next scroll
        String server = System.getProperty("api.server");
        offline();
        loadMore();
        assertEquals("网络不给力，请重试", ShadowToast.getTextOfLatestToast());
        System.setProperty("api.server", server);
        loadMore();
        // 10 + 3 = 13 rows. Message i sits at list position i + 1, so position 13 is the last
        // message.
        waitRows(13);
        assertEquals("欢迎加入", ((MyMessage) list.getItemAtPosition(13)).title);
    }

    @Test
    public void errorAnswerOrEmptyNextPageEndsTheLoad() throws Exception {
        login("13800000034");
        String form = "t=" + enc(AppContext.instance.getCurrentUser().token) + "&c=" + LoginMark.getExamineTokenLegal();
        JSONArray all = serverMessages();
        // Deletes indexes 10 to 12, which is the whole second page, so the next page comes back
        // empty.
        for (int i = 10; i < 13; i++) {
            post("/app-api/api/user/user-message/del", form + "&userMessageId=" + all.getJSONObject(i).getString("userMessageId"));
        }
        open(10);
        String server = System.getProperty("api.server");
        // The stub answers with an EXCEPTION code, and its msg must appear as the toast.
        HttpServer busy = answering("{\"code\":\"EXCEPTION\",\"msg\":\"系统繁忙\"}");
        loadMore();
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        busy.stop(0);
        System.setProperty("api.server", server);
        loadMore();
        assertEquals("已加载全部", ((TextView) list.findViewById(R.id.tv_lookmore)).getText().toString());
        // 10 messages plus 2 extra rows: the refused load and the empty page added nothing.
        assertEquals(12, list.getCount());
    }

    @Test
    public void longMessageExpandsAndIsMarkedRead() throws Exception {
        login("13800000031");
        open(10);
        // Child 0 is the extra top row, so child 1 holds the first message.
        View row = list.getChildAt(1);
        TextView content = (TextView) row.findViewById(R.id.tv_news_content);
        assertTrue(content.getText().toString().endsWith("..."));
        row.findViewById(R.id.tv_look_more).performClick();
        assertEquals(((MyMessage) list.getItemAtPosition(1)).content, content.getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_look_more).getVisibility());
        // The mark-read request runs asynchronously, so the test polls the server. The second
        // message must stay unread, which shows that only the expanded one was marked.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverMessages().getJSONObject(0).getBoolean("isRead");
            }
        });
        assertFalse(serverMessages().getJSONObject(1).getBoolean("isRead"));
    }

    @Test
    public void swipeDeleteRemovesTheMessageOnTheServer() throws Exception {
        login("13800000032");
        open(10);
        String id = ((MyMessage) list.getItemAtPosition(2)).userMessageId;
        ViewGroup row = (ViewGroup) list.getChildAt(2);
        // The gesture runs across the vertical middle of row 2. It starts at x = 300 and moves
        // left in steps of 30 (280, 250, ... 100), which is seven moves, then lifts at 100.
        float y = row.getTop() + row.getHeight() / 2;
        touch(MotionEvent.ACTION_DOWN, 300, y);
        for (int x = 280; x >= 100; x -= 30) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, 100, y);
        // The row's second child holds the swipe menu, and its first view is the delete button.
        TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        // A scroll equal to the button width means the menu is fully open.
        assertEquals(delete.getWidth(), row.getScrollX());
        delete.performClick();
        confirm();
        waitRows(9);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        JSONArray left = serverMessages();
        // 13 - 1 = 12 messages remain on the server.
        assertEquals(12, left.length());
        assertFalse(left.toString().contains("\"" + id + "\""));
    }

    @Test
    public void clearAllEmptiesTheListAndTheServer() throws Exception {
        User u = login("13800000033");
        open(10);
        // with a session that is no longer valid nothing is cleared
        String token = u.token;
        // A changed token makes the server reject the clear request.
        u.token = "stale";
        a.findViewById(R.id.tv_empty_message).performClick();
        confirm();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "删除失败，请重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Still 10 messages plus 2 extra rows.
        assertEquals(12, list.getCount());
        u.token = token;
        a.findViewById(R.id.tv_empty_message).performClick();
        confirm();
        waitRows(0);
        assertTrue(texts(a.findViewById(R.id.ll_result)).contains("亲，您还没有通知哦~~~"));
        // With no messages left, page 1 carries no data array, so serverMessages returns null.
        assertEquals(null, serverMessages());
        // A freshly opened screen must also show the empty text.
        open(0);
        assertTrue(texts(a.findViewById(R.id.ll_result)).contains("亲，您还没有通知哦~~~"));
    }

    @Test
    public void pushBroadcastPostsNotificationAndStoresUnreadCount() throws Exception {
        Context app = AppContext.instance;
        // The extra JSON carries the unread count that must end up in the "config" preferences.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "新券上线")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "小肥羊火锅新券已上线")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"userMessageId\":\"9\",\"unreadCount\":5}"));
        // The broadcast is only delivered once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("新券上线", shadowOf(n).getContentTitle().toString());
        assertEquals("小肥羊火锅新券已上线", shadowOf(n).getContentText().toString());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(5, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("unreadCount", 0));
    }
}
