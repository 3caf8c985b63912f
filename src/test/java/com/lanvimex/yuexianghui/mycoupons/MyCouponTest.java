/*
 * Robolectric tests for the coupon list screen, its detail and QR screens, and the
 * order-and-payment flow that leads back to it, all run against the test server. Before each test,
 * location is started and the test waits for a city. Each test sets up server state through api
 * and buy with the current user's token, then opens MyCouponActivity. The list is looked up inside
 * a ViewPager fragment page, and the test waits on its row count. loadMore and refusedLoadMore
 * scroll to the end to start the next page. Tests that redirect api.server through offline or
 * answering save the property first and restore it.
 */
package com.lanvimex.yuexianghui.mycoupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.ui.CouponDetailActivity;
import com.lanvimex.yuexianghui.ui.MyCouponActivity;
import com.lanvimex.yuexianghui.ui.QuickLoginActivity;
import com.lanvimex.yuexianghui.ui.SubmitOrderActivity;
import com.lanvimex.yuexianghui.utils.LocationUtil;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.view.AutoListView;
import com.sun.net.httpserver.HttpServer;
import com.zenvinor.yuexh.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MyCouponTest extends AppTestBase {

    @Before
    public void locate() throws Exception {
        // Tests wait until AppContext.cityLoc is non-null, so the screens opened later already
        // have a location.
        LocationUtil.startLocation();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppContext.instance.cityLoc != null;
            }
        });
    }

    /** A call to the server with t and c as the app sends them. */
    private String api(String path, String form) throws Exception {
        // The form always starts with t and c, followed by the caller's fields.
        return post("/app-api/api/" + path, "t=" + enc(AppContext.instance.getCurrentUser().token)
                + "&c=" + LoginMark.getExamineTokenLegal() + "&" + form);
    }

    private void buy(String sellId, int amount) throws Exception {
        // Places an order for the given amount, reads userOrderId from data, and pays it from the
        // wallet, leaving that many bought coupons.
        String id = new JSONObject(api("order/place-coupon-order", "couponSellId=" + sellId + "&amount=" + amount))
                .getJSONObject("data").getString("userOrderId");
        api("order/pay", "userOrderId=" + id + "&payType=wallet");
    }

    private static AutoListView list(Activity a) {
        return list(a, 0);
    }

    private static AutoListView list(Activity a, int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<page>". Page 1 is
        // the list shown after tapping tv_yet_spent.
        return (AutoListView) ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_switch_page + ":" + page).getView().findViewById(R.id.lv_show_data);
    }

    private static Activity open() {
        return Robolectric.buildActivity(MyCouponActivity.class).setup().get();
    }

    private static void waitRows(final AutoListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter stays null until the first load. The count includes two rows besides
                // the coupons.
                return list.getAdapter() != null && list.getCount() - 2 == rows;
            }
        });
    }

    private static void loadMore(AutoListView list) {
        // Unlike the message test's helper, this one does not wait for the load to end; callers
        // wait on rows or a toast instead.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void claimedAndBoughtCouponsListWithDetailAndQrCode() throws Exception {
        login("13800000010");
        // One claimed 2006 coupon plus two bought 2005 coupons give the 3 rows waited for below.
        api("coupon/receive", "couponSellId=2006&userSource=Android");
        buy("2005", 2);
        Activity a = open();
        final AutoListView list = list(a);
        waitRows(list, 3);
        String t = texts(list);
        assertTrue(t, t.contains("蓝湾西餐厅") && t.contains("小肥羊火锅(越秀店)") && t.contains("30元火锅代金券"));
        // The promotion code of the first unspent coupon, which the first row's detail must show.
        final String code = new JSONObject(api("my-coupon/not-spending", "pageIndex=1")).getJSONArray("data")
                .getJSONObject(0).getString("promotionCode");
        list.performItemClick(list.getChildAt(1), 1, 1);
        final Activity detail = next(a);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(detail.findViewById(R.id.sv_content)).contains(code);
            }
        });
        detail.findViewById(R.id.btn_sell).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The sell button writes the coupon it sells to the log under the empty tag. The
                // first entry must name 2005, the bought coupon.
                return !ShadowLog.getLogsForTag("").isEmpty();
            }
        });
        String sold = ShadowLog.getLogsForTag("").get(0).msg;
        assertTrue(sold, sold.contains("\"couponSellId\":\"2005\""));
        detail.findViewById(R.id.llyout_produce_qrcode).performClick();
        Activity qr = next(detail);
        // The QR screen's content holds one layout whose first child is the code image. Its pixels
        // are decoded with ZXing and must give the coupon URI.
        ImageView iv = (ImageView) ((ViewGroup) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        assertEquals("yxh://coupon/" + code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText());
        iv.performClick();
        // Tapping the image closes the screen, after idling up to 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(qr.isFinishing());
    }

    @Test
    public void noCouponsShowsEmptyTextAndStaleTokenOpensLogin() throws Exception {
        User u = login("13800000011");
        Activity a = open();
        final View panel = a.findViewById(R.id.vp_switch_page);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(panel).contains("亲，你还没有券哦~~~");
            }
        });
        u.token = "stale";
        // setUser stores the stale token, so the next screen's request is rejected.
        AppContext.instance.setUser(u);
        final Activity b = open();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return b.isFinishing();
            }
        });
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void spentListPagesAndStaleTokenOpensLogin() throws Exception {
        final User u = login("13800000014");
        // Eleven coupons: 10 fill the first page and one goes to the second.
        for (int i = 0; i < 11; i++) {
            api("coupon/receive", "couponSellId=2006&userSource=Android");
        }
        // Page 1 returns at most 10 codes, so the first round verifies 10 and the second round
        // verifies the one left.
        for (int k = 0; k < 2; k++) {
            JSONArray d = new JSONObject(api("my-coupon/not-spending", "pageIndex=1")).getJSONArray("data");
            for (int i = 0; i < d.length(); i++) {
                post("/app-api/api/merchant/verify-coupon", "promotionCode=" + d.getJSONObject(i).getString("promotionCode"));
            }
        }
        final Activity a = open();
        a.findViewById(R.id.tv_yet_spent).performClick();
        AutoListView list = list(a, 1);
        waitRows(list, 10);
        String server = System.getProperty("api.server");
        // A refused page load must not advance the page, so the restored server still delivers the
        // 11th row.
        refusedLoadMore(list);
        System.setProperty("api.server", server);
        loadMore(list);
        waitRows(list, 11);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The token goes stale before the detail is built. The test then waits until the detail
        // has finished loading.
        u.token = "stale";
        AppContext.instance.setUser(u);
        final Activity detail = next(a);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.rl_progressBar).getVisibility() == View.GONE;
            }
        });
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A pull-down from y = 10 to 460 in steps of 50 (nine moves) on the list scrolled to its
        // top. This refreshes the list with the stale token, so the screen must close and open
        // login.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 460; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arrivingFromPaymentClosesOrderAndCouponDetail() throws Exception {
        login("13800000012");
        // The detail screen for the 2005 coupon, built directly with its couponSellId.
        ActivityController<CouponDetailActivity> dc = Robolectric.buildActivity(CouponDetailActivity.class,
                new Intent().putExtra("couponSellId", "2005")).setup();
        final Activity detail = dc.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(detail.getWindow().getDecorView()).contains("30元火锅代金券");
            }
        });
        detail.findViewById(R.id.btn_buy).performClick();
        // The order screen is built from the intent that the buy button started.
        ActivityController<SubmitOrderActivity> oc = Robolectric.buildActivity(SubmitOrderActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        final Activity order = oc.get();
        order.findViewById(R.id.btn_submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(order).peekNextStartedActivity() != null;
            }
        });
        Activity pay = next(order);
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The payment result dialog is ready once it contains the look-my-coupon button.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookMyCoupon) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookMyCoupon).performClick();
        next(pay);
        // Going to my coupons from payment closes the detail and order screens still on the stack.
        assertTrue(detail.isFinishing() && order.isFinishing());
        dc.destroy();
        oc.destroy();
        // Destroying both screens must clear their static instance fields.
        assertNull(CouponDetailActivity.instance);
        assertNull(SubmitOrderActivity.instance);
    }

    @Test
    public void failedOrRefusedLoadMoreDoesNotSkipAPage() throws Exception {
        login("13800000013");
        // Eleven coupons give a full first page of 10 and one row on page 2.
        for (int i = 0; i < 11; i++) {
            api("coupon/receive", "couponSellId=2006&userSource=Android");
        }
        AutoListView list = list(open());
        waitRows(list, 10);
        String server = System.getProperty("api.server");
        offline();
        loadMore(list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "网络不给力，请重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the network failure, a refused answer must not advance the page either, so the
        // next real load still returns the 11th row.
        refusedLoadMore(list);
        System.setProperty("api.server", server);
        loadMore(list);
        waitRows(list, 11);
    }

    /** A load-more that the server refuses with another code: its message shows and the load ends. */
    private static void refusedLoadMore(AutoListView list) throws Exception {
        HttpServer busy = answering("{\"code\":\"EXCEPTION\",\"msg\":\"系统繁忙\"}");
        loadMore(list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "系统繁忙".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // stop(0) shuts the stub down without waiting for open exchanges.
        busy.stop(0);
    }
}
