/*
 * Robolectric tests drive the store detail screen and the screens it opens: coupon expansion,
 * photo pages and viewer, goods ordering totals, load failure and retry, sharing, commenting and
 * dialing. openStore fills the shared controller and store fields, so it must run before openGoods
 * or any direct use of store. Work that loads asynchronously is awaited with waitFor conditions
 * rather than fixed sleeps. Tests that need another server answer call answering with a canned
 * body and stop that server at the end.
 */
package com.lanvimex.yuexianghui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.sun.net.httpserver.HttpServer;

import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.City;
import com.lanvimex.yuexianghui.ui.CommentActivity;
import com.lanvimex.yuexianghui.ui.CouponDetailActivity;
import com.lanvimex.yuexianghui.ui.GoodsPictureActivity;
import com.lanvimex.yuexianghui.ui.QuickLoginActivity;
import com.lanvimex.yuexianghui.ui.StoreDetailsActivity;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

public class StorePageTest extends AppTestBase {

    private ActivityController<StoreDetailsActivity> controller;
    private StoreDetailsActivity store;

    private void openStore() throws Exception {
        // The displayed title "小肥羊火锅(天河店)" differs from this shopName extra, so the first test
        // shows that the page takes its title from the loaded store data and not from the intent.
        Intent intent = new Intent().putExtra("shopId", "1001").putExtra("shopName", "小肥羊火锅");
        // setup() takes the activity through create, start and resume to visible, so its first
        // store request is already under way when this returns.
        controller = Robolectric.buildActivity(StoreDetailsActivity.class, intent).setup();
        store = controller.get();
        // The loading layout is expected to go GONE once the store data has arrived, so content
        // checks only run after this wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return store.findViewById(R.id.layout_loading).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * The paused main looper only runs posted work when its clock moves; advancing it 100 ms lets
     * pending layout and adapter work finish before children are read.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the goods row and waits for the product list. */
    private Activity openGoods() throws Exception {
        store.findViewById(R.id.rl_more_goods).performClick();
        // next(store) gives the activity reached from the goods-row click.
        final Activity goods = next(store);
        final ListView list = (ListView) goods.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter counts one row that is not a product: in the later price check the
                // two products sit at children 1 and 2. A count above 1 therefore means at least
                // one product is bound.
                return list.getAdapter().getCount() > 1;
            }
        });
        list.setSelection(0); // not in touch mode, the list may keep the footer selected
        settle();
        return goods;
    }
    /**
     * Toasts raised after a network reply appear later, so this polls until the latest toast has
     * exactly this text.
     */
    private static void toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * getNextStartedActivity consumes the recorded intent and must find one. An explicit intent
     * gives its short class name; an implicit one gives its action, a space and its data, so a
     * dial intent ends with its tel: URI.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData();
    }

    @Test
    public void storePageShowsStoreCouponsAndCommentsAndMoreAddsTheRestOfTheCoupons() throws Exception {
        openStore();
        // texts() wraps each view text in brackets, so a check such as "[9]" only matches a view
        // whose whole text is 9 and not one that merely contains the digit.
        String page = texts(store.getWindow().getDecorView());
        for (String s : new String[]{"[小肥羊火锅(天河店)]", "[天河区天河路208号]", "[020-38860001]", "[3个评价]", "[9]", "[(4张)]",
                "[20元火锅代金券]", "[免费领取]", "[9.9元抵20元代金券]", "[￥9.9]", "[查看其它2个优惠券]", "[精品肥牛]", "[5项]",
                "[口碑(3个评价)]", "[汤底很香，肥牛新鲜，服务也热情。]", "[周末人多要排队，味道不错。]"}) {
            assertTrue(s + " in" + page, page.contains(s));
        }
        // Only two of the three comments are expected on the store page; this third one is left
        // for the full comments list.
        assertFalse(page.contains("用了代金券很划算"));
        LinearLayout coupons = (LinearLayout) store.findViewById(R.id.ll_coupon);
        // Two coupons show at first. "查看其它2个优惠券" adds the other two, giving 4, which matches
        // "(4张)".
        assertEquals(2, coupons.getChildCount());
        store.findViewById(R.id.tv_lookmore).performClick();
        assertEquals(4, coupons.getChildCount());
        page = texts(store.getWindow().getDecorView());
        assertTrue(page.contains("[双人火锅套餐]") && page.contains("[免费酸梅汤一扎]") && !page.contains("查看其它"));
        // Child 3 is the last added coupon. Its click must start the coupon screen with
        // couponSellId 2004.
        coupons.getChildAt(3).performClick();
        Intent coupon = shadowOf(store).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals("2004", coupon.getStringExtra("couponSellId"));
    }

    @Test
    public void photosPageByCategoryAndAPhotoOpensTheViewerThere() throws Exception {
        openStore();
        store.findViewById(R.id.rl_goods_img).performClick();
        // Robolectric only records startActivity intents, so the recorded intent is built into the
        // photo activity here.
        ActivityController<GoodsPictureActivity> pc = Robolectric.buildActivity(GoodsPictureActivity.class,
                shadowOf(store).getNextStartedActivity()).setup();
        final Activity photos = pc.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Five children hold three tab titles; the clicks below show they sit at children
                // 0, 2 and 4, with child 4 giving page 2 and child 2 giving page 1.
                return ((ViewGroup) photos.findViewById(R.id.ll_indicator)).getChildCount() == 5;
            }
        });
        ViewGroup tabs = (ViewGroup) photos.findViewById(R.id.ll_indicator);
        assertEquals(" [门店环境] [菜品] [其他]", texts(tabs));
        ViewPager pager = (ViewPager) photos.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        tabs.getChildAt(4).performClick();
        assertEquals(2, pager.getCurrentItem());
        tabs.getChildAt(2).performClick();
        assertEquals(1, pager.getCurrentItem());
        settle();
        // getView() is only non-null if getItem(1) returns the fragment the pager already shows,
        // which this check relies on. Page 1 holds 4 photos.
        GridView grid = (GridView) ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).getView().findViewById(R.id.gv_picture);
        assertEquals(4, grid.getAdapter().getCount());
        // Photo position 2 opens the viewer at index 2, shown one-based as "3/4". Moving to index
        // 3 then shows "4/4".
        grid.performItemClick(null, 2, 2);
        Activity viewer = next(photos);
        ViewPager big = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(2, big.getCurrentItem());
        assertEquals("3/4", ((TextView) viewer.findViewById(R.id.tv_page)).getText().toString());
        big.setCurrentItem(3);
        assertEquals("4/4", ((TextView) viewer.findViewById(R.id.tv_page)).getText().toString());
        pc.recreate(); // a rotation: the system re-creates the photo pages
        // After the re-creation, the first gv_picture found is expected to hold 3 photos, not the
        // 4 of page 1.
        assertEquals(3, ((GridView) pc.get().findViewById(R.id.gv_picture)).getAdapter().getCount());
    }

    @Test
    public void goodsQuantitiesSumTheTotalAndACategoryFilterResetsIt() throws Exception {
        openStore();
        Activity goods = openGoods();
        ListView list = (ListView) goods.findViewById(R.id.listview);
        TextView total = (TextView) goods.findViewById(R.id.tv_sum_money);
        TextView count = (TextView) goods.findViewById(R.id.tv_goods_img_num);
        // Row 1 is ordered and then incremented, and row 2 is ordered once, so 2 + 1 = 3 units
        // make up the "154元" total.
        list.getChildAt(1).findViewById(R.id.rl_place_order).performClick();
        list.getChildAt(1).findViewById(R.id.iv_add).performClick();
        list.getChildAt(2).findViewById(R.id.rl_place_order).performClick();
        assertEquals("154元", total.getText().toString());
        assertEquals("3", count.getText().toString());
        goods.findViewById(R.id.tv_place_order).performClick();
        // The order screen must show the same total that the goods screen summed.
        assertEquals("154元", ((TextView) next(goods).findViewById(R.id.tv_sum_money)).getText().toString());

        ListView menu = (ListView) goods.findViewById(R.id.lv_menu);
        assertEquals(4, menu.getAdapter().getCount());
        // Menu position 2 is a category with 3 products (3 + 1 rows with the extra row). Choosing
        // it clears the chosen quantities and the total.
        menu.performItemClick(null, 2, 2);
        assertEquals("0元", total.getText().toString());
        assertEquals("0", count.getText().toString());
        assertEquals(3 + 1, list.getAdapter().getCount());
        // With nothing chosen, ordering only toasts.
        goods.findViewById(R.id.tv_place_order).performClick();
        assertEquals("请至少选择一种产品", ShadowToast.getTextOfLatestToast());
        // Menu position 3, 酒水, has no products, so the list is not replaced and a toast explains
        // why.
        menu.performItemClick(null, 3, 3);
        assertEquals("酒水暂无分类产品", ShadowToast.getTextOfLatestToast());

        // A canned reply with one category of two products at 12.5 and 9.9; ordering one of each
        // must total 12.5 + 9.9 = 22.4.
        HttpServer prices = answering("{\"code\":\"SUCCESS\",\"data\":[{\"name\":\"小吃\",\"shopProducts\":["
                + "{\"productName\":\"鱼丸\",\"discountPrice\":12.5},{\"productName\":\"豆浆\",\"discountPrice\":9.9}]}]}");
        goods = openGoods();
        list = (ListView) goods.findViewById(R.id.listview);
        list.getChildAt(1).findViewById(R.id.rl_place_order).performClick();
        list.getChildAt(2).findViewById(R.id.rl_place_order).performClick();
        assertEquals("22.4元", ((TextView) goods.findViewById(R.id.tv_sum_money)).getText().toString());
        goods.findViewById(R.id.tv_place_order).performClick();
        assertEquals("22.4元", ((TextView) next(goods).findViewById(R.id.tv_sum_money)).getText().toString());
        prices.stop(0);
    }

    @Test
    public void anErrorPageShowsTheRetryViewAndTheGoodsRowWorksBeforeTheStoreLoads() throws Exception {
        // An HTML error body where JSON is expected must lead to the failure toast and the retry
        // view.
        HttpServer page = answering("<html><body>502 Bad Gateway</body></html>");
        store = Robolectric.buildActivity(StoreDetailsActivity.class, new Intent().putExtra("shopId", "1001")).setup().get();
        // The goods row works from the intent's shopId even before any store data has arrived.
        store.findViewById(R.id.rl_more_goods).performClick();
        assertEquals("1001", next(store).getIntent().getStringExtra("shopId"));
        toast("数据获取失败，请稍后重试");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return store.findViewById(R.id.rl_result).isShown();
            }
        });
        page.stop(0);
    }

    @Test
    public void shareToSmsAndMissingWechatToasts() throws Exception {
        openStore();
        store.findViewById(R.id.tv_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A share that is refused must leave this exact map in place. Every recorded share stores
        // a new map, so assertSame shows that nothing was shared.
        Map<String, Object> before = ShareSDK.lastShared();
        dialog.findViewById(R.id.tv_share_wechat).performClick();
        assertEquals("未安装微信客户端，请安装后分享", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertSame(before, ShareSDK.lastShared());
        // The text-message share closes the dialog, records the share and must start an SMS screen
        // whose body equals the shared text.
        dialog.findViewById(R.id.tv_share_shortmessage).performClick();
        assertFalse(dialog.isShowing());
        Map<String, Object> shared = ShareSDK.lastShared();
        String url = "http://storeapp.example/m/wap/shop?id=1001";
        assertEquals("ShortMessage", shared.get("platform"));
        assertEquals("小肥羊火锅(天河店)", shared.get("title"));
        assertEquals("哇！刚在悦享惠上找到一个宝店，就附近，推荐给你！" + url, shared.get("text"));
        Intent sms = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(shared.get("text"), sms.getStringExtra("sms_body"));
    }

    @Test
    public void commentNeedsLoginAndAPublishedCommentShowsOnTheStoreAndInAllComments() throws Exception {
        openStore();
        store.findViewById(R.id.tv_comment).performClick();
        // With no signed-in user, the comment button leads to quick login instead of the comment
        // screen.
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        login("13800138000");
        store.findViewById(R.id.tv_comment).performClick();
        final Activity comment = next(store);
        assertTrue(comment instanceof CommentActivity);
        ((RatingBar) comment.findViewById(R.id.rb_score)).setRating(4);
        ((EditText) comment.findViewById(R.id.et_content)).setText("锅底不错，下次再来");
        // The setting is saved so that, once the error server stops, the second submit can go back
        // to the regular API server.
        String api = System.getProperty("api.server");
        HttpServer error = answering("<html><body>502 Bad Gateway</body></html>");
        comment.findViewById(R.id.tv_submit).performClick();
        toast("数据获取失败，请稍后重试");
        // A failed submit keeps the comment screen open, so the rating and text stay for the
        // retry.
        assertFalse(comment.isFinishing());
        error.stop(0);
        System.setProperty("api.server", api);
        comment.findViewById(R.id.tv_submit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comment.isFinishing();
            }
        });
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming the store screen makes it load again, moving the count from 3 to 4.
        controller.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) store.findViewById(R.id.tv_comment_num)).getText().toString().equals("4个评价");
            }
        });
        String page = texts(store.findViewById(R.id.ll_comment_content));
        // The new comment must come first, with the phone number masked in the middle.
        assertTrue(page, page.startsWith(" [138****8000]") && page.contains("[4分] [锅底不错，下次再来]"));
        store.findViewById(R.id.tv_look_more_comment).performClick();
        final Activity all = next(store);
        final ListView list = (ListView) all.findViewById(R.id.lv_comment);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 4;
            }
        });
        // The all-comments list needs a layout pass before texts(list) can read its row views.
        settle();
        assertTrue(texts(list).contains("[锅底不错，下次再来]"));
    }

    @Test
    public void callingTheStoreDialsItsNumberAndANullNumberToasts() throws Exception {
        openStore();
        store.findViewById(R.id.rl_phone).performClick();
        String dial = started(store);
        assertTrue(dial, dial.endsWith("tel:020-38860001"));
        // The coupon screen reads the city location as it starts. Coupon 9999 is expected to carry
        // no phone number.
        AppContext.instance.cityLoc = new City();
        Activity coupon = Robolectric.buildActivity(CouponDetailActivity.class,
                new Intent().putExtra("couponSellId", "9999")).setup().get();
        coupon.findViewById(R.id.rl_call).performClick();
        assertEquals("电话号码为空，请重试", ShadowToast.getTextOfLatestToast());
        // With a null number, nothing is dialed and only the toast appears.
        assertNull(shadowOf(coupon).getNextStartedActivity());
    }
}
