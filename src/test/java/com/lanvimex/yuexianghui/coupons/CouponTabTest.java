/*
 * Robolectric tests of the coupon tab's selling list: its rows and expanding, paging on scroll,
 * the category filter, error and empty views, the sold-count broadcast, and the radio buttons tied
 * to the inner pager. Every test calls open first, which sets the fields the checks read. Once the
 * main pager rebuilds the tab, selling and list point at stale views and have to be fetched again.
 */
package com.lanvimex.yuexianghui.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lanvimex.yuexianghui.stores.ListTestBase;
import com.lanvimex.yuexianghui.view.AutoListView;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The coupon tab, page 2 of the main screen, with its two inner pages. */
public class CouponTabTest extends ListTestBase {

    /**
     * Set by open: tab is the root of page 2, selling the first inner page, and list its
     * AutoListView.
     */
    private View tab, selling;
    private AutoListView list;

    private void open() throws Exception {
        openMain();
        main.findViewById(R.id.tab_coupon).performClick();
        tab = page(2).getView();
        selling = inner(0);
        list = (AutoListView) selling.findViewById(R.id.listView);
        // Waits for the first page of 10 rows and for the category spinner to have entries, so a
        // filter can be chosen right away.
        waitFor(() -> rows(list).size() == 10 && ((ListView) tab.findViewById(R.id.lv_spinner)).getCount() > 0);
    }

    private View inner(int page) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
        // this finds the inner page that the nested pager created.
        return page(2).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_coupon + ":" + page).getView();
    }

    @Test
    public void listsSellingStoresWithTheirCouponsAndTheSecondPageOnScroll() throws Exception {
        open();
        assertTrue(rows(list).get(0).startsWith("[小肥羊火锅(天河店)] [6.2km] [20元火锅代金券] [免费领取] [20元] [已售:56]"));
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.tv_see_more).performClick();
        assertTrue(rows(list).get(0).contains("[双人火锅套餐]"));
        row.findViewById(R.id.ll_coupon_child_bg_two).performClick();
        // The second coupon area of that row opens coupon 2002.
        assertEquals("2002", shadowOf(main).getNextStartedActivity().getStringExtra("couponSellId"));
        scrollToEnd(list);
        // The second page adds 6 rows, for 10 + 6 = 16, and the footer then reports that
        // everything is loaded.
        waitFor(() -> rows(list).size() == 16);
        assertEquals("已加载全部", text(list, R.id.tv_lookmore));
    }

    @Test
    public void aFilterChangesTheList() throws Exception {
        open();
        choose(tab, R.id.rl_all_classify, R.id.lv_spinner, "电影");
        waitFor(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).startsWith("[金逸影城(天河店)]"));
    }

    @Test
    public void emptyResultAndFailuresShowTheirViews() throws Exception {
        open();
        // With the server stopped, loading more only shows a toast, while a filter change replaces
        // the list with the ll_result error view.
        server.stop();
        scrollToEnd(list);
        waitFor(() -> "网络不给力，请重试".equals(ShadowToast.getTextOfLatestToast()));
        choose(tab, R.id.rl_all_classify, R.id.lv_spinner, "电影");
        waitFor(() -> shown(selling, R.id.ll_result));
        assertEquals("网络出错，请点击重试", text(selling, R.id.tv_result));
        restartServer();
        // After restartServer, tapping the error view retries the query, and the list returns with
        // the one filtered row.
        selling.findViewById(R.id.ll_result).performClick();
        waitFor(() -> shown(selling, R.id.listView) && rows(list).size() == 1);
        choose(tab, R.id.rl_all_classify, R.id.lv_spinner, "家装");
        choose(tab, 0, R.id.lv_spinner_sub, "家具");
        waitFor(() -> shown(selling, R.id.ll_result));
        // A category with no coupons gets the empty text instead of the network error text.
        assertEquals("暂无此类优惠，看看别的吧!", text(selling, R.id.tv_result));
    }

    @Test
    public void soldCountBroadcastIsCountedOnceAlsoAfterThePagerRebuildsTheView() throws Exception {
        open();
        // The broadcast raises store 2001's sold count from 56 to 57.
        claim();
        waitFor(() -> rows(list).get(0).contains("[已售:57]"));
        // With an offscreen limit of 1, page 2 is outside the kept range while page 0 is current,
        // so its views are torn down and created again on return.
        main.mViewPager.setOffscreenPageLimit(1);
        main.mViewPager.setCurrentItem(0, false);
        main.mViewPager.setCurrentItem(2, false);
        selling = inner(0);
        list = (AutoListView) selling.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 10 && rows(list).get(0).contains("[已售:56]"));
        claim();
        // After the rebuild one broadcast must again move 56 to exactly 57, so a second count of
        // the same broadcast would show here.
        waitFor(() -> rows(list).get(0).contains("[已售:57]"));
    }

    private void claim() {
        // Sends the same action and extras that the detail screen broadcasts after a claim.
        main.sendBroadcast(new Intent("LANVIMEX.UPDATE.COUPON.AMOUNT").putExtra("amount", 1).putExtra("couponSellId", "2001"));
    }

    @Test
    public void swipingMovesTheRadioButtonsAndARadioButtonMovesThePage() throws Exception {
        open();
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewPager_coupon);
        pager.beginFakeDrag();
        // Dragging left by 60% of the width goes past half a page, so the pager settles on page 1
        // once the looper has run for a second.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) tab.findViewById(R.id.rb_personal_selling)).isChecked());
        assertEquals(10, rows((ListView) inner(1).findViewById(R.id.listView)).size());
        // The way back uses the radio button, which must move the pager to page 0 and stay
        // checked.
        tab.findViewById(R.id.rb_business_selling).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((RadioButton) tab.findViewById(R.id.rb_business_selling)).isChecked());
    }
}
