/*
 * Robolectric tests drive the stores list on page 1 of the main screen and the branch list screen
 * it opens. open() waits for a first page of 10 stores and a filled filter list before any test
 * acts. The tests cover paging on scroll, sort and category filters, a category chosen on the home
 * page, relocation, the back key, and load failures. Failures come from stopping the shared
 * server; restartServer then points the app at a fresh one before a retry.
 */
package com.lanvimex.yuexianghui.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.lanvimex.yuexianghui.ui.CityBranchActivity;
import com.lanvimex.yuexianghui.view.AutoListView;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The stores tab, page 1 of the main screen, and the branch list. */
public class StoresTabTest extends ListTestBase {

    private View tab;
    private AutoListView list;

    private void open() throws Exception {
        openMain();
        tab = page(1).getView();
        list = (AutoListView) tab.findViewById(R.id.listView);
        // Both waits matter: filter choices need the spinner rows, and paging checks need the
        // first 10 stores.
        waitFor(() -> rows(list).size() == 10 && ((ListView) tab.findViewById(R.id.lv_spinner)).getCount() > 0);
    }

    private String first() {
        return rows(list).get(0);
    }

    @Test
    public void listsFirstPageThenNextPagesOnScroll() throws Exception {
        open();
        assertEquals("[小肥羊火锅(天河店)] [3个评价] [火锅] [6.2km] [全部3家分店]", first());
        // Pages hold 10 stores, so 20 means a second page arrived. 25 means a last, short page of
        // 5, after which the footer reports everything loaded.
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 20);
        assertEquals("[长隆旅游服务中心] [1个评价] [周边游/景点门票] [16.0km]", rows(list).get(10));
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 25);
        assertEquals("已加载全部", text(list, R.id.tv_lookmore));
        // Position 1 is the first store, as the list holds one header row. Tapping it passes
        // shopId 1001 and the full name.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("1001", detail.getStringExtra("shopId"));
        assertEquals("小肥羊火锅(天河店)", detail.getStringExtra("shopName"));
        // The 家装 / 建材 subcategory has no stores, so the no-data view must appear.
        choose(tab, R.id.rl_all_classify, R.id.lv_spinner, "家装");
        choose(tab, 0, R.id.lv_spinner_sub, "建材");
        waitFor(() -> shown(tab, R.id.ll_no_data));
    }

    @Test
    public void failedLoadMoreStopsItsSpinnerAndLoadingGoesOnAfterRetry() throws Exception {
        open();
        // With the server down, loading more fails. The footer must fall back to its pull-up text
        // rather than staying in a loading state.
        server.stop();
        scrollToEnd(list);
        waitFor(() -> shown(tab, R.id.rl_result));
        assertEquals("上拉加载更多", text(list, R.id.tv_lookmore));
        restartServer();
        tab.findViewById(R.id.rl_result).performClick();
        // The retry reloads the first page, after which paging must continue as before.
        waitFor(() -> !shown(tab, R.id.layout_loading) && shown(tab, R.id.listView));
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 20);
        // "[长隆旅游服务中心]" is 8 characters plus 2 brackets, hence the 10-character prefix.
        assertEquals("[长隆旅游服务中心]", rows(list).get(10).substring(0, 10));
    }

    @Test
    public void nearestFirstAndACategoryChangeTheList() throws Exception {
        open();
        choose(tab, R.id.rl_sort, R.id.lv_spinner, "离我最近");
        waitFor(() -> first().startsWith("[小肥羊火锅(越秀店)] [1个评价] [火锅] [246m]"));
        assertEquals("离我最近", text(tab, R.id.tv_sort));
        choose(tab, R.id.rl_all_classify, R.id.lv_spinner, "餐饮美食");
        choose(tab, 0, R.id.lv_spinner_sub, "西餐");
        // After a subcategory is chosen, the list narrows to its one store and the category panel
        // closes.
        waitFor(() -> rows(list).size() == 1);
        assertEquals("[蓝湾西餐厅] [2个评价] [西餐] [6.7km]", first());
        assertFalse(shown(tab, R.id.ll_classification));
    }

    @Test
    public void homeCategoryFiltersThisTabAndSurvivesADistrictChoice() throws Exception {
        open();
        GridView grid = grid(page(0).getView());
        // This click on the home page's 餐饮美食 category must switch the pager to the stores tab and
        // filter it to 9 stores.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        assertEquals(1, main.mViewPager.getCurrentItem());
        waitFor(() -> rows(list).size() == 9);
        assertEquals("餐饮美食", text(tab, R.id.tv_all_classify));
        // An array holds the count because a value captured by the anonymous class must be
        // effectively final.
        int[] reloads = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        tab.findViewById(R.id.rl_all_city).performClick();
        tab.findViewById(R.id.rl_sort).performClick();
        waitFor(() -> reloads[0] > 0);
        // The sort panel lists its three options.
        assertEquals("[[智能排序], [离我最近], [评价最高]]", rows((ListView) tab.findViewById(R.id.lv_spinner)).toString());
        choose(tab, R.id.rl_all_city, R.id.lv_spinner, "越秀区");
        // The district filter keeps the home category, leaving 2 stores. "[蜀香川菜馆]" is 5 characters
        // plus brackets, giving the 7-character prefix.
        waitFor(() -> rows(list).size() == 2);
        assertEquals("[蜀香川菜馆]", rows(list).get(1).substring(0, 7));
        assertEquals("越秀区", text(tab, R.id.tv_all_city));
    }

    /** The home page's first category grid, the one whose row 0 is 餐饮美食. */
    private static GridView grid(View v) {
        // Depth-first search that returns the first GridView whose item 0 has id 0. A view that is
        // not a ViewGroup ends the loop at once and yields null.
        if (v instanceof GridView && ((GridView) v).getAdapter().getItemId(0) == 0) {
            return (GridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void relocateShowsTheNewAddressOrTheFailure() throws Exception {
        open();
        setLocation("广州市", 23.1372, 113.324, "广州市天河区天河路208号");
        tab.findViewById(R.id.rl_locate).performClick();
        // The pending text is set at the moment of the tap, before any location result arrives.
        assertEquals("正在定位...", text(tab, R.id.tv_address));
        waitFor(() -> text(tab, R.id.tv_address).equals("广州市天河区天河路208号"));
        // A fix with no city, coordinates or address must produce the failure text.
        setLocation(null, 0, 0, null);
        tab.findViewById(R.id.rl_locate).performClick();
        waitFor(() -> text(tab, R.id.tv_address).equals("定位失败，请重试"));
    }

    @Test
    public void backClosesTheOpenFilterPanelAndDoesNotExit() throws Exception {
        open();
        tab.findViewById(R.id.rl_all_classify).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_classification).getVisibility());
        // The key goes straight to onKeyDown. With a filter panel open, back only closes it, shows
        // no toast and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shown(tab, R.id.ll_classification));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void branchesListedNearestFirstAndAFailureShown() throws Exception {
        open();
        // getView builds the first store's row outside the list so its branches icon can be
        // tapped.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_around_store_icon).performClick();
        Activity branches = next(main);
        ListView lv = (ListView) branches.findViewById(R.id.listview);
        waitFor(() -> rows(lv).size() == 3);
        // Three branches are listed nearest first.
        assertEquals("[小肥羊火锅(越秀店)] [越秀区北京路88号] [246m]", rows(lv).get(0));
        lv.performItemClick(null, 2, 0);
        assertEquals("1026", shadowOf(branches).getNextStartedActivity().getStringExtra("shopId"));
        server.stop();
        // The branch screen is started with the server down, so its first load fails and shows
        // ll_result. A tap after restartServer loads the 3 branches.
        Activity failed = Robolectric.buildActivity(CityBranchActivity.class,
                new Intent().putExtra("shopId", "1001")).setup().get();
        waitFor(() -> shown(failed.getWindow().getDecorView(), R.id.ll_result));
        restartServer();
        failed.findViewById(R.id.ll_result).performClick();
        waitFor(() -> rows((ListView) failed.findViewById(R.id.listview)).size() == 3);
    }
}
