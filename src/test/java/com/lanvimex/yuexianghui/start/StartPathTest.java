package com.lanvimex.yuexianghui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.ui.GuideActivity;
import com.lanvimex.yuexianghui.ui.LoadingActivity;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.ui.SelectCityActivity;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartPathTest extends AppTestBase {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the launcher screen past its 500 ms hand-over (Back pressed once first if asked, and its 2 s warning let pass); the screen it opens. */
    private Activity start(boolean back) throws Exception {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        if (back) {
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        idle(back ? 2500 : 500);
        assertTrue(loading.isFinishing());
        return next(loading);
    }

    /** A new user's first start: the guide, paged to its last page, whose enter button opens the city list. */
    private Activity cityList() throws Exception {
        Activity guide = start(false);
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        idle(0);
        View enter = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.img_enter_main);
            if (button.getVisibility() == View.VISIBLE) {
                assertTrue(enter == null);
                enter = button;
            }
        }
        enter.performClick();
        assertTrue(guide.isFinishing());
        Activity select = next(guide);
        assertTrue(select instanceof SelectCityActivity);
        idle(0);
        return select;
    }

    /** Titles of the city rows, in list order. */
    private static List<String> cities(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int p = 0; p < list.getCount(); p++) {
            TextView title = (TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.tv_Title);
            names.add(title == null ? null : title.getText().toString());
        }
        return names;
    }

    /** Taps the row showing the city; the screen that opens. */
    private static Activity pick(Activity select, String name) throws Exception {
        ListView list = (ListView) select.findViewById(R.id.lv_city);
        int p = cities(list).indexOf(name);
        assertTrue(name, p >= 0);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getItemIdAtPosition(p));
        assertTrue(select.isFinishing());
        return next(select);
    }

    private static void assertMain(Activity main, String city) {
        assertTrue(main instanceof MainActivity);
        assertEquals(city, ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
    }

    @Test // first start: guide, enter button, city list with its headers
    public void firstStartShowsGuideThenCityList() throws Exception {
        String shown = texts(cityList().getWindow().getDecorView());
        assertTrue(shown, shown.contains("[热门城市] [北京] [上海] [广州] [深圳]") && shown.contains("[全部城市]"));
    }

    @Test // a tapped row (after a search was cleared, first load) opens the main screen; a later start goes straight there
    public void tappedCityOpensMainAndLaterStartSkipsGuide() throws Exception {
        Activity select = cityList();
        EditText search = (EditText) select.findViewById(R.id.et_select_city_search_bar);
        search.setText("xi");
        search.setText("");
        assertMain(pick(select, "北京市"), "北京市");
        assertMain(start(false), "北京市");
    }

    @Test // a search by pinyin prefix lists the matching cities; one tapped opens the main screen
    public void searchedCityOpensMain() throws Exception {
        Activity select = cityList();
        ((EditText) select.findViewById(R.id.et_select_city_search_bar)).setText("shen");
        List<String> found = cities((ListView) select.findViewById(R.id.lv_city));
        assertTrue(found.toString(), found.size() == 2 && found.containsAll(Arrays.asList("深圳市", "沈阳市")));
        assertMain(pick(select, "深圳市"), "深圳市");
    }

    @Test // a location fix shows the located city, which a tap picks
    public void locatedCityCanBePicked() throws Exception {
        setLocation("深圳市", 22.5431, 114.0579, "深圳市福田区福华路1号");
        Activity select = cityList();
        Button located = (Button) select.findViewById(R.id.btn_location);
        assertEquals("深圳", located.getText().toString());
        assertEquals("当前城市", ((TextView) select.findViewById(R.id.tv_location_tips)).getText().toString());
        located.performClick();
        assertMain(next(select), "深圳市");
    }

    @Test // no fix: the retry button, which locates once a fix is there
    public void noFixShowsRetryButton() throws Exception {
        setLocation(null, 0, 0, null);
        Activity select = cityList();
        Button located = (Button) select.findViewById(R.id.btn_location);
        TextView tips = (TextView) select.findViewById(R.id.tv_location_tips);
        assertEquals("重新定位", located.getText().toString());
        assertEquals("未定位到城市，请选择", tips.getText().toString());
        setLocation("广州市", 23.1291, 113.2644, "广州市天河区体育西路1号");
        located.performClick();
        idle(0);
        assertEquals("广州", located.getText().toString());
        assertEquals("当前城市", tips.getText().toString());
    }

    @Test // one Back press during the 500 ms only warns; the loading screen still moves on
    public void backDuringLoadingDoesNotStick() throws Exception {
        assertTrue(start(true) instanceof GuideActivity);
        assertEquals("再按一次退出悦享惠", ShadowToast.getTextOfLatestToast());
    }
}
