/*
 * Robolectric tests for the order list and order detail screens against the test server. order
 * places one order for coupon 2002 and optionally pays it. open builds MyIndentActivity and waits
 * until the window shows a given text; it also sets the activity and list fields that the other
 * helpers read. row reports one order's status, pay button and colour as a single string, and
 * loadMore scrolls to the end and waits for the load to finish. Tests redirect api.server to fail
 * or refuse requests and restore the saved value afterwards.
 */
package com.lanvimex.yuexianghui.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.ui.MyIndentActivity;
import com.lanvimex.yuexianghui.ui.PaymentActivity;
import com.lanvimex.yuexianghui.ui.QuickLoginActivity;
import com.lanvimex.yuexianghui.utils.IpUtils;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.view.AutoListView;
import com.sun.net.httpserver.HttpServer;
import com.zenvinor.yuexh.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MyIndentTest extends AppTestBase {

    private Activity a;
    private AutoListView list;

    private String api(String path, String form) throws Exception {
        return post("/app-api/api/" + path, "t=" + enc(AppContext.instance.getCurrentUser().token)
                + "&c=" + LoginMark.getExamineTokenLegal() + "&" + form);
    }

    /** Places one order of 9.9 and pays it when asked, as the order and payment screens call the server. */
    private void order(boolean pay) throws Exception {
        // Amount 1 of coupon 2002. Payment goes through the wallet only when asked.
        String id = new JSONObject(api("order/place-coupon-order", "couponSellId=2002&amount=1"))
                .getJSONObject("data").getString("userOrderId");
        if (pay) {
            api("order/pay", "userOrderId=" + id + "&payType=wallet");
        }
    }

    private void open(final String text) throws Exception {
        a = Robolectric.buildActivity(MyIndentActivity.class).setup().get();
        list = (AutoListView) a.findViewById(R.id.lv_indent_details);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(a.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** Scrolls to the end of the list, which loads the next page, and waits until the load has ended. */
    private void loadMore() throws Exception {
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !a.getString(R.string.autolistview_loading).equals(((TextView) list.findViewById(R.id.tv_lookmore)).getText().toString());
            }
        });
    }

    /** Status, pay button shown and status colour of the row for order p (0 = newest). */
    private String row(int p) {
        // Order p sits at list position p + 1 because of the extra top row. Rows are recycled, so
        // the child index is the position minus the first visible position; for example, p = 5
        // with position 3 first visible gives child 3.
        list.setSelection(p + 1);
        shadowOf(Looper.getMainLooper()).idle();
        View v = list.getChildAt(p + 1 - list.getFirstVisiblePosition());
        TextView state = (TextView) v.findViewById(R.id.tv_indent_state_value);
        // For example, "待付款 true true" is an unpaid order with a visible pay button and orange
        // status text.
        return state.getText() + " " + (v.findViewById(R.id.btn_go_pay).getVisibility() == View.VISIBLE)
                + " " + (state.getCurrentTextColor() == a.getResources().getColor(R.color.orange));
    }

    @Test
    public void listShowsPendingAndPaidOrdersAlsoOnRecycledRows() throws Exception {
        login("13800000020");
        for (int i = 0; i < 6; i++) {
            // Orders 0, 2 and 4 are paid. The list is newest first, so p = 0 is order 5 (unpaid)
            // and every even p is pending.
            order(i % 2 == 0);
        }
        open("待付款");
        // Fewer children than rows means scrolling reuses row views, which the loop and the second
        // row(0) check rely on.
        assertTrue(list.getChildCount() < list.getCount());
        for (int p = 0; p < 6; p++) {
            assertEquals(p % 2 == 0 ? "待付款 true true" : "交易成功 false false", row(p));
        }
        assertEquals("待付款 true true", row(0));
        assertTrue(texts(list).contains("9.9元抵20元代金券"));
    }

    @Test
    public void payingAPendingOrderFromTheListTurnsItPaid() throws Exception {
        login("13800000021");
        // The older order is paid and the newer is pending, so child 1 is the pending one.
        order(true);
        order(false);
        open("待付款");
        list.getChildAt(1).findViewById(R.id.btn_go_pay).performClick();
        Activity pay = next(a);
        assertEquals("9.9元抵20元代金券", ((TextView) pay.findViewById(R.id.tv_couponTitle)).getText().toString());
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookMyCoupon) != null;
            }
        });
        long t = SystemClock.uptimeMillis();
        // A pull-down from y = 10 to 460 in steps of 50 reloads the list after payment.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !texts(list).contains("待付款");
            }
        });
        assertEquals("交易成功 false false", row(0));
    }

    @Test
    public void detailShowsTheOrderAndPayBeforeItLoadsDoesNotThrow() throws Exception {
        login("13800000022");
        order(true);
        order(false);
        open("待付款");
        list.performItemClick(list.getChildAt(1), 1, 1);
        String server = System.getProperty("api.server");
        // The socket is bound but never accepts, so requests to it get no answer and the detail's
        // load stays pending.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("api.server", "http://" + IpUtils.GetNetIp() + ":" + silent.getLocalPort());
        final Activity d = next(a);
        d.findViewById(R.id.btn_go_pay).performClick();
        // Pay pressed before the detail has loaded shows a toast instead of throwing.
        assertEquals("获取数据失败，请重试", ShadowToast.getTextOfLatestToast());
        System.setProperty("api.server", server);
        silent.close();
        // Once the pending load fails, the retry panel shows, and tapping it reloads from the
        // restored server.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return d.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE;
            }
        });
        d.findViewById(R.id.ll_result).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(d.findViewById(R.id.sv_content)).contains("9.9元抵20元代金券");
            }
        });
        String t = texts(d.findViewById(R.id.sv_content));
        assertTrue(t, t.contains("[待付款]") && t.contains("[x1]") && t.contains("[￥9.90]") && t.contains("[9.90元]"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_go_pay).getVisibility());
        // Position 2 is the older, paid order, whose detail hides the pay button.
        list.performItemClick(list.getChildAt(2), 2, 2);
        final Activity paid = next(a);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(paid.findViewById(R.id.sv_content)).contains("交易成功");
            }
        });
        assertEquals(View.GONE, paid.findViewById(R.id.btn_go_pay).getVisibility());
    }

    @Test
    public void loadMoreThatFailsOrIsRefusedLoadsTheSamePageNextTime() throws Exception {
        login("13800000024");
        // Eleven unpaid orders give a full first page of 10 and one more on page 2.
        for (int i = 0; i < 11; i++) {
            order(false);
        }
        open("待付款");
        String server = System.getProperty("api.server");
        offline();
        loadMore();
        HttpServer busy = answering("{\"code\":\"EXCEPTION\",\"msg\":\"系统繁忙\"}");
        loadMore();
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        busy.stop(0);
        System.setProperty("api.server", server);
        loadMore();
        // Exactly 11 rows: the failed and refused loads neither skipped page 2 nor added it twice.
        assertEquals(11, list.getCount() - 2);
    }

    @Test
    public void goPayAfterTheWalletFailedAsksForItAgain() throws Exception {
        login("13800000025");
        order(false);
        String server = System.getProperty("api.server");
        offline();
        // The first load runs offline, so the list shows its retry text.
        open("网络出错，请点击重试");
        System.setProperty("api.server", server);
        a.findViewById(R.id.ll_result).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(list).contains("待付款");
            }
        });
        final View pay = list.getChildAt(1).findViewById(R.id.btn_go_pay);
        pay.performClick();
        // The first pay tap still fails because data fetched while offline is missing. That shows
        // the next tap fetches it again.
        assertEquals("获取数据失败，请重试", ShadowToast.getTextOfLatestToast());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll taps again until a tap succeeds and PaymentActivity is started.
                pay.performClick();
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        assertEquals(PaymentActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailWithAnExpiredSessionOpensLogin() throws Exception {
        User u = login("13800000026");
        order(false);
        open("待付款");
        u.token = "stale";
        // The stale token is stored before the detail is built, so the detail's own request is
        // rejected.
        AppContext.instance.setUser(u);
        list.performItemClick(list.getChildAt(1), 1, 1);
        final Activity d = next(a);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return d.isFinishing();
            }
        });
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noOrdersShowsEmptyTextAndStaleTokenOpensLogin() throws Exception {
        User u = login("13800000023");
        open("亲，你还没有订单~~~");
        u.token = "stale";
        AppContext.instance.setUser(u);
        // A second screen, opened with the stale token, must close itself and start login.
        a = Robolectric.buildActivity(MyIndentActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
