/*
 * Exercises the search flow. SearchActivity's field and tags start SearchDetailActivity with a
 * "keyword" extra, and typed words are stored newest first as a comma-joined "history" string in
 * the "search_history" preferences. The detail screen fills its list from the test server's answer
 * and loads again after a city is picked. open has to run before type, history or historyList,
 * since they all use the screen it builds. The controller is kept so tests can pause and resume
 * that screen.
 */
package com.lanvimex.yuexianghui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.fragment.SearchBusinessFragment;
import com.lanvimex.yuexianghui.stores.ListTestBase;
import com.lanvimex.yuexianghui.ui.SearchActivity;
import com.lanvimex.yuexianghui.ui.SearchDetailActivity;
import com.lanvimex.yuexianghui.ui.SelectCityActivity;
import com.lanvimex.yuexianghui.utils.IpUtils;
import com.sun.net.httpserver.HttpServer;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;

/** The search screen, its history and the result list. */
public class SearchTest extends ListTestBase {

    /**
     * Kept alongside the activity so tests can cycle pause and resume.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity search;

    private void open() throws Exception {
        locate();
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
    }

    /** Types the word and taps search; the intent it starts, or null. */
    private Intent type(String word) {
        ((EditText) search.findViewById(R.id.et_searchbar)).setText(word);
        // getNextStartedActivity removes the intent it returns, so each call to type sees only the
        // search it started, or null when nothing was started, as with an empty field.
        search.findViewById(R.id.btn_search).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    private String history() {
        // Defaults to "", so a history that was never saved and one that was cleared read the
        // same.
        return AppContext.instance.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", "");
    }

    private ListView historyList() {
        // Pauses and resumes the screen before reading the list, so the list is taken as the
        // screen shows it after coming back to the foreground.
        controller.pause().resume();
        return (ListView) search.findViewById(R.id.lv_history);
    }

    @Test
    public void aTypedWordListsMatchingStoresAndAnEmptyFieldToasts() throws Exception {
        open();
        assertNull(type(""));
        assertEquals("请输入", ShadowToast.getTextOfLatestToast());
        // The intent that type returns builds the detail screen, so the screen gets exactly the
        // extras the search sent.
        ActivityController<SearchDetailActivity> shown = Robolectric.buildActivity(SearchDetailActivity.class, type("火锅")).setup();
        Activity detail = shown.get();
        ListView list = (ListView) detail.findViewById(R.id.listview);
        // Rows load after setup, so the test waits until exactly two appear.
        waitFor(() -> rows(list).size() == 2);
        assertEquals("火锅", text(detail.getWindow().getDecorView(), R.id.tv_searchkey));
        assertTrue(rows(list).get(0).startsWith("[小肥羊火锅(天河店)]"));
        assertTrue(rows(list).get(1).startsWith("[小肥羊火锅(越秀店)]"));

        // The detail screen is paused while the city picker is open. Resuming it after 深圳 is
        // picked must reload the list down to the single 福田 branch.
        shown.pause();
        detail.findViewById(R.id.rl_city).performClick();
        Activity select = next(detail);
        ((EditText) select.findViewById(R.id.et_select_city_search_bar)).setText("深圳");
        ListView cities = (ListView) select.findViewById(R.id.lv_city);
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        shown.resume();
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("[小肥羊火锅(福田店)]"));
    }

    @Test
    public void aTagSearchesWithoutBeingSaved() throws Exception {
        open();
        ViewGroup tags = (ViewGroup) search.findViewById(R.id.id_flowlayout);
        // The tag flow holds seven views, and the fifth, at index 4, searches KTV.
        assertEquals(7, tags.getChildCount());
        tags.getChildAt(4).performClick();
        assertEquals("KTV", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
        // A tag search is not saved: the history stays "", and after a pause and resume the
        // history block stays hidden.
        assertEquals("", history());
        controller.pause().resume();
        assertFalse(shown(search.getWindow().getDecorView(), R.id.layout_search_history));
    }

    @Test
    public void historyKeepsTenMovesARepeatToTheFrontAndClears() throws Exception {
        open();
        type("k0");
        ListView lv = historyList();
        shadowOf(Looper.getMainLooper()).idle();
        // The last child is the footer row. A tap just inside its top-left corner, sent as real
        // touch events, must not start a search.
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        tap(lv, footer.getLeft() + 2, footer.getTop() + 2);
        assertNull(shadowOf(search).getNextStartedActivity());
        // Eleven words go in, k0 through k10. The history keeps the ten newest, newest first, so
        // k0 is dropped.
        for (int i = 1; i <= 10; i++) {
            type("k" + i);
        }
        assertEquals("k10,k9,k8,k7,k6,k5,k4,k3,k2,k1", history());
        // Repeating k5 moves it from its place to the front, and the length stays ten.
        type("k5");
        assertEquals("k5,k10,k9,k8,k7,k6,k4,k3,k2,k1", history());
        lv = historyList();
        assertEquals(10, rows(lv).size());
        assertEquals("[k5]", rows(lv).get(0));
        // Position 3 in k5,k10,k9,k8 is k8. Clicking it searches k8 and moves it to the front of
        // the history.
        lv.performItemClick(null, 3, 3);
        assertEquals("k8", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
        assertEquals("k8,k5,k10,k9,k7,k6,k4,k3,k2,k1", history());
        search.findViewById(R.id.btn_clear_history).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", history());
        assertFalse(shown(search.getWindow().getDecorView(), R.id.layout_search_history));
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart. The 500 ms idle lets click handling and
        // anything it delays run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test // a server without categories leaves the 全部分类 row; a district answer without data is passed over
    public void filtersBearAnswersWithoutCategoriesOrDistricts() throws Exception {
        locate();
        // Port 0 lets the system pick a free port. District paths get an EXCEPTION code with no
        // data, and every other path gets SUCCESS with an empty data array.
        HttpServer small = HttpServer.create(new InetSocketAddress(0), 0);
        small.createContext("/", ex -> {
            byte[] b = (ex.getRequestURI().getPath().contains("district") ? "{\"code\":\"EXCEPTION\",\"msg\":\"\"}"
                    : "{\"code\":\"SUCCESS\",\"msg\":\"\",\"data\":[]}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        small.start();
        // The base address joins the host that IpUtils.GetNetIp returns with the port the server
        // was bound to.
        System.setProperty("api.server", "http://" + IpUtils.GetNetIp() + ":" + small.getAddress().getPort());
        Activity detail = Robolectric.buildActivity(SearchDetailActivity.class,
                new Intent().putExtra("keyword", "火锅")).setup().get();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> shown(root, R.id.ll_result));
        root.findViewById(R.id.rl_all_city).performClick();
        choose(root, R.id.rl_all_classify, R.id.lv_spinner, "全部分类");
        // After 全部分类 is chosen, the test waits for the result block to show again.
        waitFor(() -> shown(root, R.id.ll_result));
        // stop(0) shuts the server down without waiting for open exchanges.
        small.stop(0);
    }

    @Test // the search screen's store fragment shows the stores it fills
    public void storeFragmentListsItsStores() throws Exception {
        locate();
        SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class,
                new Intent().putExtra("keyword", "火锅")).setup().get();
        SearchBusinessFragment stores = new SearchBusinessFragment();
        detail.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stores).commit();
        // Runs the commit right away, so the fragment's view exists for the lookup below. The idle
        // then lets posted list work finish.
        detail.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) stores.getView().findViewById(R.id.listView);
        // Header and footer views are subtracted so that only store rows are counted.
        assertEquals(10, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(texts(list).contains("[商家0]"));
    }

    @Test
    public void aKeywordWithNoMatchShowsTheEmptyView() throws Exception {
        locate();
        Activity detail = Robolectric.buildActivity(SearchDetailActivity.class,
                new Intent().putExtra("keyword", "没有这家店")).setup().get();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> shown(root, R.id.ll_result));
        assertEquals("暂无此类优惠，看看别的吧!", text(root, R.id.tv_result));
        // With no match, the empty message shows and the list is hidden, while the city row still
        // opens the city picker.
        assertFalse(shown(root, R.id.listview));
        detail.findViewById(R.id.rl_city).performClick();
        assertEquals(SelectCityActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
