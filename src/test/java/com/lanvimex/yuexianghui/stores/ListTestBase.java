package com.lanvimex.yuexianghui.stores;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.utils.LocationUtil;
import com.lanvimex.yuexianghui.view.AutoListView;
import com.zenvinor.yuexh.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/** Shared steps of the store, coupon and search list tests. */
public abstract class ListTestBase extends AppTestBase {

    protected MainActivity main;

    /** A first fix, as the start path takes one, then the main screen. */
    protected void openMain() throws Exception {
        locate();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void locate() throws Exception {
        LocationUtil.startLocation();
        waitFor(() -> AppContext.instance.cityLoc != null);
    }

    protected Fragment page(int i) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
    }

    /** The visible texts of each data row, as the list's adapter binds them. */
    protected static List<String> rows(ListView l) {
        List<String> rows = new ArrayList<String>();
        for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
            rows.add(texts(l.getAdapter().getView(i, null, l)).trim());
        }
        return rows;
    }

    protected static void scrollToEnd(AutoListView l) {
        l.setSelection(l.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Opens a filter tab (none for 0) and taps the row showing the label. */
    protected static void choose(View root, int tabId, int listId, String label) throws Exception {
        if (tabId != 0) {
            root.findViewById(tabId).performClick();
        }
        ListView l = (ListView) root.findViewById(listId);
        waitFor(() -> rows(l).contains("[" + label + "]"));
        int i = rows(l).indexOf("[" + label + "]");
        l.performItemClick(null, i, i);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** After server.stop(): a new server, and the app pointed at it. */
    protected void restartServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.server", System.getProperty("api.server").replaceAll(":\\d+$", ":" + server.getPort()));
    }
}
