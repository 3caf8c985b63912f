/*
 * Robolectric tests of the home page, page 0 of the main pager: the first stores and coupons of
 * the city, expanding a store, a pull to refresh followed by a failed city change and a retry, the
 * sold-count broadcast, and the category grid. open writes the config preferences, runs
 * LoadingActivity, and starts MainActivity from the intent it sent. The controller is kept so a
 * test can pause and resume the main screen around the city picker. home and list are set by open,
 * and have to be fetched again after the pager rebuilds page 0.
 */
package com.lanvimex.yuexianghui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.ui.LoadingActivity;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.view.PullToRefreshScrollView;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class HomePageTest extends AppTestBase {

    /**
     * Kept so a test can pause and resume MainActivity while another screen is on top.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View home;
    private ListView list;

    /** A later start (guide seen, 广州市 picked before) to the main screen, its home page loaded. */
    private void open() throws Exception {
        // commit() writes the values synchronously, so LoadingActivity reads them when it is
        // built.
        AppContext.instance.getSharedPreferences("config", 0).edit().putBoolean("needGuide", false)
                .putString("recentCityName", "广州市").putString("recentCityId", "3").commit();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Advances the main looper by 500 ms before reading the intent LoadingActivity started, so
        // anything it posted within that time has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Starting MainActivity from that intent passes on whatever extras LoadingActivity put in
        // it.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
        main = controller.get();
        home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
        list = (ListView) home.findViewById(R.id.listView);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
    }

    private String shown() {
        return texts(list);
    }

    @Test // the first 3 selling stores of the city, two coupons each, the rest behind "查看其它N个优惠"
    public void listsFirstThreeStoresWithCoupons() throws Exception {
        open();
        assertEquals("广州市", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        assertEquals(3, list.getCount());
        // The first store's distance depends on the location, so it is matched as "[.0-9]+k?m",
        // which accepts both "6.2km" and "850m".
        assertTrue(shown(), shown().matches(" \\[小肥羊火锅\\(天河店\\)] \\[[.0-9]+k?m] \\[20元火锅代金券] \\[免费领取] \\[20元] \\[已售:56]"
                + " \\[9.9元抵20元代金券] \\[9.9元] \\[20元] \\[已售:88] \\[查看其它2个优惠]"
                + " \\[小肥羊火锅\\(越秀店\\)] .*\\[30元火锅代金券] \\[19.9元] \\[30元] \\[已售:21]"
                + " \\[蓝湾西餐厅] .*\\[西餐甜品券] .*\\[100元西餐代金券] \\[68元] \\[100元] \\[已售:17]"));
    }

    @Test // "查看其它2个优惠" shows the store's other coupons in place
    public void expandingShowsOtherCoupons() throws Exception {
        open();
        assertFalse(shown().contains("双人火锅套餐"));
        // getChildAt(0) is the first visible row, the store with the hidden coupons.
        list.getChildAt(0).findViewById(R.id.tv_see_more).performClick();
        assertTrue(shown(), shown().matches(".*\\[已售:88] \\[双人火锅套餐] \\[128元] \\[198元] \\[已售:12]"
                + " \\[免费酸梅汤一扎] \\[免费领取] \\[12元] \\[已售:100] \\[小肥羊火锅\\(越秀店\\)].*"));
    }

    @Test // after a pull to refresh, a city change that fails shows the retry text; a tap loads that city's stores
    public void cityChangeFailureShowsRetryAndTapLoads() throws Exception {
        open();
        PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.mScrollView);
        pull.getRefreshableView().scrollTo(0, 0);
        // All events share the time t: down at y 100, eight moves from 120 to 400 in steps of 40,
        // then up at 400, a 300 px drag.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // The refresh must be running right after the up event, and the city change only starts
        // once it has finished.
        assertTrue(pull.isRefreshing());
        waitFor(() -> !pull.isRefreshing());

        // Saved so the real server address can be put back before the retry tap.
        String server = System.getProperty("api.server");
        offline();
        // Pausing before the city screen opens and resuming after it finishes mirrors what happens
        // when that screen covers MainActivity.
        controller.pause();
        home.findViewById(R.id.rl_city).performClick();
        Activity select = next(main);
        ((EditText) select.findViewById(R.id.et_select_city_search_bar)).setText("深圳");
        ListView cities = (ListView) select.findViewById(R.id.lv_city);
        // Picks the first city the "深圳" search lists, which must close the picker.
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        assertTrue(select.isFinishing());
        controller.resume();
        TextView noData = (TextView) home.findViewById(R.id.tv_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("获取数据失败，请点击重试", noData.getText().toString());
        // The city name has already changed to 深圳市 even though its stores failed to load.
        assertEquals("深圳市", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());

        System.setProperty("api.server", server);
        noData.performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noData.getVisibility());
        // Shenzhen has 2 stores, and none of Tianhe's are left in the list.
        assertEquals(2, list.getCount());
        assertTrue(shown(), shown().contains("[小肥羊火锅(福田店)]") && !shown().contains("天河店"));
    }

    @Test // the sold-count broadcast adds its amount once, also after the pager rebuilds the page; one without an amount is ignored
    public void soldCountBroadcastUpdatesCount() throws Exception {
        open();
        // With a limit of 1, going to page 2 drops page 0's views, so coming back builds a new
        // list, which is fetched again before the broadcast.
        main.mViewPager.setOffscreenPageLimit(1);
        main.mViewPager.setCurrentItem(2, false);
        main.mViewPager.setCurrentItem(0, false);
        list = (ListView) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.listView);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        main.sendBroadcast(new Intent("LANVIMEX.UPDATE.COUPON.AMOUNT").putExtra("couponSellId", "2002").putExtra("amount", 1));
        // This broadcast has no amount and must change nothing, so 88 + 1 gives exactly 89.
        main.sendBroadcast(new Intent("LANVIMEX.UPDATE.COUPON.AMOUNT").putExtra("couponSellId", "2002"));
        // Running the looper delivers both queued broadcasts before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(), shown().contains("[9.9元抵20元代金券] [9.9元] [20元] [已售:89]"));
    }

    @Test // a category tapped on the home grid opens the stores page filtered by it
    public void categoryTapOpensStoresPage() throws Exception {
        open();
        // The first child of the grid pager is the first grid of categories; position 1 is its
        // second cell.
        GridView grid = (GridView) ((ViewPager) home.findViewById(R.id.viewPager)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        // The main pager must move to page 1, the stores page, filtered by 电影 with the default
        // area and sort labels.
        assertEquals(1, main.mViewPager.getCurrentItem());
        View stores = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1").getView();
        waitFor(() -> texts(stores).contains("[金逸影城(番禺店)]"));
        assertTrue(texts(stores), texts(stores).contains("[电影] [全城] [智能排序]") && !texts(stores).contains("小肥羊"));
    }
}
