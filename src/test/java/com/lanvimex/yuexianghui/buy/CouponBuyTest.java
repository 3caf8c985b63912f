/*
 * Robolectric tests that drive the coupon detail screen through claiming, ordering and paying, and
 * check its views, toasts and broadcasts against what the server reports for the logged-in user. A
 * fixed location is set before each test. openCoupon opens a coupon by its couponSellId, and buy
 * chains the detail screen, SubmitOrderActivity and PaymentActivity. The server side is read
 * through mine, a post that carries the user's token, with count tallying rows in the reply. The
 * tests rely on the server's data for coupon ids 2001 to 2004 and for each phone number's wallet.
 */
package com.lanvimex.yuexianghui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.City;
import com.lanvimex.yuexianghui.ui.CouponDetailActivity;
import com.lanvimex.yuexianghui.ui.MyCouponActivity;
import com.lanvimex.yuexianghui.ui.PaymentActivity;
import com.lanvimex.yuexianghui.ui.QuickLoginActivity;
import com.lanvimex.yuexianghui.ui.SubmitOrderActivity;
import com.lanvimex.yuexianghui.utils.LoginMark;
import com.lanvimex.yuexianghui.view.PullToRefreshScrollView;
import com.zenvinor.yuexh.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class CouponBuyTest extends AppTestBase {

    /**
     * Runs before every test so that screens reading AppContext.instance.cityLoc find a position,
     * a fixed latitude and longtitude.
     */
    @Before
    public void locate() {
        City loc = new City();
        loc.latitude = 23.1291;
        loc.longtitude = 113.2644;
        AppContext.instance.cityLoc = loc;
    }

    /**
     * Builds the detail screen for the given couponSellId, then hands waitFor a condition on
     * ll_content becoming VISIBLE, so callers only get the activity once its content is shown.
     */
    private Activity openCoupon(String id) throws Exception {
        final Activity a = Robolectric.buildActivity(CouponDetailActivity.class, new Intent().putExtra("couponSellId", id)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE;
            }
        });
        return a;
    }

    private static void toast(final String text) throws Exception {
        // The condition calls text.equals rather than comparing the latest toast, so a null while
        // no toast has appeared yet simply reads as false.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Dereferences getCurrentUser(), so this may only be called after a login; path is appended to
     * the api prefix, for example "order/my-order".
     */
    private static String mine(String path) throws Exception {
        return post("/app-api/api/" + path, "t=" + AppContext.instance.getCurrentUser().token + "&c=" + LoginMark.getExamineTokenLegal());
    }

    /**
     * Counts matches of the regex key. The -1 limit keeps trailing empty pieces, so a body "xKEY"
     * splits into ["x", ""], giving 2 - 1 = 1; without it the trailing piece is dropped and the
     * count becomes 0.
     */
    private static int count(String body, String key) {
        return body.split(key, -1).length - 1;
    }

    /**
     * Fakes a pull to refresh from the top of the scroll view: down at y 0, moves to 50 and 300,
     * then up at 300, for a 300 px drag at x 100.
     */
    private static void pull(PullToRefreshScrollView view) {
        view.getRefreshableView().scrollTo(0, 0);
        float[] ys = {0, 50, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }
    /**
     * Quantity starts at 1, so the loop clicks increase num - 1 times; for coupon 2002 at 9.9 and
     * num 2 that is one click and a total of "19.8元". Submitting has to start an activity before
     * next() can return the payment screen.
     */
    private Activity buy(String id, int num, String total) throws Exception {
        Activity coupon = openCoupon(id);
        coupon.findViewById(R.id.btn_buy).performClick();
        final Activity order = next(coupon);
        assertTrue(order instanceof SubmitOrderActivity);
        for (int i = 1; i < num; i++) {
            order.findViewById(R.id.img_increase).performClick();
        }
        assertEquals(total, text(order, R.id.tv_total_price));
        order.findViewById(R.id.btn_submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(order).peekNextStartedActivity() != null;
            }
        });
        Activity pay = next(order);
        assertTrue(pay instanceof PaymentActivity);
        return pay;
    }

    @Test
    public void detailShowsTheSeededCoupon() throws Exception {
        Activity a = openCoupon("2002");
        String page = texts(a.getWindow().getDecorView());
        for (String s : new String[]{"[9.9元抵20元代金券]", "[小肥羊火锅(天河店)]", "[￥9.9]", "[20元]", "[已售:88]", "[60天后过期]",
                "[全部3家分店]", "[火锅]", "[节假日通用，无需预约]", "[全场通用，每桌限用2张]", "[天河区天河路208号]", "[精品肥牛]"}) {
            assertTrue(s + " in" + page, page.contains(s));
        }
        // Exactly one animation must have been started on the content view when it was revealed.
        assertEquals(1, shadowOf((View) a.findViewById(R.id.ll_content)).getAnimations().size());
        a.findViewById(R.id.rl_store_item).performClick();
        assertEquals("1001", shadowOf(a).getNextStartedActivity().getStringExtra("shopId"));
    }

    @Test
    public void claimingAFreeCouponNeedsLoginThenRaisesTheSoldCountAndASoldOutOneShowsTheServersMessage() throws Exception {
        // Coupon 2001 is free, so its button reads "立即领取", and before login a tap only opens
        // QuickLoginActivity.
        final Activity a = openCoupon("2001");
        assertEquals("立即领取", text(a, R.id.btn_buy));
        a.findViewById(R.id.btn_buy).performClick();
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        login("13900001111");
        a.findViewById(R.id.btn_buy).performClick();
        toast("领取成功!");
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the sold-count update, which must carry amount 1 and the
        // claimed couponSellId.
        Intent update = sent.get(sent.size() - 1);
        assertEquals("LANVIMEX.UPDATE.COUPON.AMOUNT", update.getAction());
        assertEquals(1, update.getIntExtra("amount", 0));
        assertEquals("2001", update.getStringExtra("couponSellId"));
        assertEquals(1, count(mine("my-coupon/not-spending"), "userCouponId"));
        final ViewGroup products = (ViewGroup) a.findViewById(R.id.ll_product);
        assertEquals(5, products.getChildCount());
        pull((PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.tv_salesAmount).equals("已售:57");
            }
        });
        // The refresh must replace the product rows rather than add to them, so there are still 5
        // after it, while the sold count is now 57.
        assertEquals(5, products.getChildCount());

        Activity soldOut = openCoupon("2004");
        // A sold-out coupon is claimed through btn_buy_flow, and the server's message is shown as
        // the toast; the user's coupon count stays at 1.
        soldOut.findViewById(R.id.btn_buy_flow).performClick();
        toast("该优惠券已领完");
        assertEquals(1, count(mine("my-coupon/not-spending"), "userCouponId"));
    }

    @Test
    public void anErrorPageShowsTheRetryViewOrAToastOnClaimAndOrder() throws Exception {
        login("13900004444");
        Activity free = openCoupon("2001");
        // The order screen is opened while the real server still answers, so only the claim and
        // the submit meet the HTML error page.
        Activity paid = openCoupon("2002");
        paid.findViewById(R.id.btn_buy).performClick();
        Activity order = next(paid);
        HttpServer page = answering("<html><body>502 Bad Gateway</body></html>");
        free.findViewById(R.id.btn_buy).performClick();
        // The claim and the submit report the failure with different toast texts, and a newly
        // opened detail page shows the ll_result retry view.
        toast("网络出错，请重试");
        order.findViewById(R.id.btn_submit).performClick();
        toast("网络请求失败，请重试");
        final Activity a = Robolectric.buildActivity(CouponDetailActivity.class, new Intent().putExtra("couponSellId", "2002")).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE;
            }
        });
        // Stops the error server with no delay.
        page.stop(0);
    }

    @Test
    public void buyingTwoAndPayingFromTheWalletMarksTheOrderPaidAndGivesTwoCoupons() throws Exception {
        login("13900002222");
        final Activity pay = buy("2002", 2, "19.8元");
        String page = texts(pay.getWindow().getDecorView());
        // Wallet balance 50.0 covers 19.8, so the balance box is checked on arrival.
        assertTrue(page, page.contains("[x2]") && page.contains("[19.8元]") && page.contains("[可用余额50.0元]"));
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_yue_balance)).isChecked());
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Only the success dialog contains btn_lookMyCoupon, so any other dialog that is
                // showing does not end the wait.
                return d != null && d.isShowing() && d.findViewById(R.id.btn_lookMyCoupon) != null;
            }
        });
        assertTrue(mine("order/my-order").contains("交易成功"));
        assertEquals(2, count(mine("my-coupon/not-spending"), "userCouponId"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lookMyCoupon).performClick();
        Intent mineIntent = shadowOf(pay).getNextStartedActivity();
        assertEquals(MyCouponActivity.class.getName(), mineIntent.getComponent().getClassName());
        // MyCouponActivity is told it was opened from payment, and the payment screen finishes
        // itself.
        assertTrue(mineIntent.getBooleanExtra("isFromPay", false));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aShortWalletOrAlipayLeavesTheOrderUnpaid() throws Exception {
        login("13900003333");
        // Coupon 2003 costs 128.0, which is more than this user's wallet, so Alipay is the
        // preselected method.
        Activity pay = buy("2003", 1, "128.0元");
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_alipay)).isChecked());
        pay.findViewById(R.id.btn_pay).performClick();
        toast("支付宝支付未完成，订单未支付");
        pay.findViewById(R.id.rl_yue_balance).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        toast("余额不足");
        String orders = mine("order/my-order");
        // Neither failed attempt may pay the order: it stays "待付款" and the user holds no coupons.
        assertTrue(orders, orders.contains("待付款") && !orders.contains("交易成功"));
        assertEquals(0, count(mine("my-coupon/not-spending"), "userCouponId"));
    }
}
