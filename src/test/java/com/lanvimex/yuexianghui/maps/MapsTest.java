/*
 * Robolectric tests of the Baidu map screens: a store's map with its marker and info window, the
 * drive, bus and walk route pages, a route's detail with its polyline and steps, the navigator
 * launch, the nearby map, and the cases with nothing to show. fix starts location and returns
 * AppContext.instance.cityLoc once it is set. routes depends on it, since route distances are
 * judged against that fix. page selects a route tab and waits for its search, detail opens one
 * row's detail screen, and meters turns a distance label back into whole metres.
 */
package com.lanvimex.yuexianghui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lanvimex.yuexianghui.AppTestBase;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.City;
import com.lanvimex.yuexianghui.ui.BNavigatorActivity;
import com.lanvimex.yuexianghui.ui.MainActivity;
import com.lanvimex.yuexianghui.ui.MapActivity;
import com.lanvimex.yuexianghui.ui.RouteActivity;
import com.lanvimex.yuexianghui.ui.RouteDetailActivity;
import com.lanvimex.yuexianghui.ui.StoreDetailsActivity;
import com.lanvimex.yuexianghui.ui.StoreMapActivity;
import com.lanvimex.yuexianghui.utils.LocationUtil;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapsTest extends AppTestBase {
    /**
     * Compared with a 1e-9 tolerance against markers, route ends and the extras RouteActivity
     * receives.
     */
    static final double LAT = 23.1372, LNG = 113.3240; // store 1001
    /**
     * Radio buttons in pager order, so RB[p] selects page p: 0 drive, 1 bus, 2 walk.
     */
    static final int[] RB = { R.id.rb_drive, R.id.rb_bus, R.id.rb_walk };

    /**
     * If an earlier call already set cityLoc, the wait ends at once and that fix is returned.
     */
    City fix() throws Exception {
        LocationUtil.startLocation();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppContext.instance.cityLoc != null;
            }
        });
        return AppContext.instance.cityLoc;
    }

    static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * Calls fix before building the screen, so the route search has the user's position as its
     * start.
     */
    RouteActivity routes(double lat, double lng) throws Exception {
        fix();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class)
                .putExtra("storeLatitude", lat).putExtra("storeLongitude", lng).putExtra("storeName", "小肥羊火锅(天河店)");
        return Robolectric.buildActivity(RouteActivity.class, i).setup().get();
    }

    /** Taps the page's radio button; the page's view once its search has answered. */
    static View page(RouteActivity a, int p) throws Exception {
        a.findViewById(RB[p]).performClick();
        // Idling runs the page change and fragment creation started by the click before the
        // fragment is looked up by its FragmentPagerAdapter tag.
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.map_viewpager + ":" + p);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.getView().findViewById(R.id.rl_progressBar).getVisibility() == View.GONE;
            }
        });
        return f.getView();
    }

    static RouteDetailActivity detail(RouteActivity a, int p, int row) throws Exception {
        ListView lv = (ListView) page(a, p).findViewById(R.id.lv_route);
        // Clicks row position row with a null view and id 0; the started RouteDetailActivity
        // counts as ready once its map has an overlay.
        lv.performItemClick(null, row, 0);
        final RouteDetailActivity d = (RouteDetailActivity) next(a);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map(d).getOverlays().size() > 0;
            }
        });
        return d;
    }

    /**
     * "1.5公里" gives 1.5 × 1000 = 1500 and "850米" gives 850. The int cast truncates, so "1.2345公里"
     * gives 1234, and text in any other form throws NumberFormatException.
     */
    static int meters(CharSequence s) {
        String t = s.toString();
        return t.endsWith("公里") ? (int) (Double.parseDouble(t.replace("公里", "")) * 1000) : Integer.parseInt(t.replace("米", ""));
    }

    @Test // store page -> map with the store's marker and info window -> routes for that store
    public void storeMapShowsMarkerAndOpensRoutes() throws Exception {
        fix();
        final Activity store = Robolectric.buildActivity(StoreDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StoreDetailsActivity.class).putExtra("shopId", "1001").putExtra("shopName", "小肥羊火锅(天河店)")).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) store.findViewById(R.id.tv_store_name)).length() > 0;
            }
        });
        store.findViewById(R.id.rl_address).performClick();
        Activity m = next(store);
        BaiduMap map = map(m);
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(LAT, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(LNG, markers.get(0).getPosition().longitude, 1e-9);
        // The info window's text is compared without its " [查看路线]" entry, leaving only the store
        // name and address.
        assertEquals(" [小肥羊火锅(天河店)] [天河区天河路208号]", texts(map.getInfoWindow().getView()).replace(" [查看路线]", ""));
        map.performMarkerClick(markers.get(0));
        // A tap on the marker hides the open info window, and the second tap brings it back.
        assertNull(map.getInfoWindow());
        map.performMarkerClick(markers.get(0));
        m.findViewById(R.id.ll_search_route).performClick();
        RouteActivity r = (RouteActivity) next(m);
        // RouteActivity must receive the marker's store coordinates unchanged.
        assertEquals(LAT, r.storeLatitude, 1e-9);
        assertEquals(LNG, r.storeLongitude, 1e-9);
    }

    @Test // drive 3, bus 3, walk 2 routes, each 1.1-1.6 times the straight distance; bus walking part = its walks
    public void eachPageListsRoutesForTheStoreDistance() throws Exception {
        RouteActivity a = routes(LAT, LNG);
        City c = AppContext.instance.cityLoc;
        // The straight-line distance from the fix to the store is the baseline that every route
        // length is divided by.
        double real = DistanceUtil.getDistance(new LatLng(c.latitude, c.longtitude), new LatLng(LAT, LNG));
        int[] counts = { 3, 3, 2 };
        for (int p = 0; p < 3; p++) {
            ListView lv = (ListView) page(a, p).findViewById(R.id.lv_route);
            assertEquals(p, ((android.support.v4.view.ViewPager) a.findViewById(R.id.map_viewpager)).getCurrentItem());
            assertEquals(counts[p], lv.getAdapter().getCount());
            for (int r = 0; r < counts[p]; r++) {
                View row = lv.getAdapter().getView(r, null, lv);
                // Rows are numbered from "01", two digits.
                assertEquals("0" + (r + 1), ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
                // For example, a 1500 m route against a 1200 m straight line gives 1.25, inside
                // the 1.1 to 1.6 band.
                double ratio = meters(((TextView) row.findViewById(R.id.tv_distance)).getText()) / real;
                assertTrue(ratio + "", ratio > 1.1 && ratio < 1.6);
                assertTrue(((TextView) row.findViewById(R.id.tv_duration)).getText().toString().endsWith("分钟"));
                // Drive and walk rows are named "路线N"; only bus rows go on to the line name and
                // walking-part checks.
                if (p != 1) {
                    assertEquals("路线" + (r + 1), ((TextView) row.findViewById(R.id.tv_routeName)).getText().toString());
                    continue;
                }
                String name = ((TextView) row.findViewById(R.id.tv_routeName)).getText().toString();
                // The second bus row is a metro line ending in "号线", and the others end in "路".
                assertTrue(name, name.endsWith(r == 1 ? "号线" : "路"));
                lv.performItemClick(null, r, 0);
                int walked = 0;
                // The click starts the detail with its steps as an extra, and
                // getNextStartedActivity also removes that intent from the queue.
                for (String step : shadowOf(a).getNextStartedActivity().getStringArrayListExtra("steps")) {
                    // Only steps that begin with a number, ".步行" and metres count, so
                    // "2.步行350米..." adds 350 and other steps add 0.
                    Matcher w = Pattern.compile("^\\d+\\.步行(\\d+)米").matcher(step);
                    walked += w.find() ? Integer.parseInt(w.group(1)) : 0;
                }
                assertTrue(walked > 0);
                // The row's walking label is that sum, for example 350 + 120 giving "步行470米".
                assertEquals("步行" + walked + "米", ((TextView) row.findViewById(R.id.tv_step)).getText().toString());
            }
        }
    }

    @Test // the second row's detail draws route 2 (not route 1) to the store and lists its steps
    public void secondRouteOpensItsOwnDetail() throws Exception {
        RouteActivity a = routes(LAT, LNG);
        List<LatLng> first = ((Polyline) map(detail(a, 0, 0)).getOverlays().get(0)).getPoints();
        RouteDetailActivity d = detail(a, 0, 1);
        List<LatLng> second = ((Polyline) map(d).getOverlays().get(0)).getPoints();
        // The routes are told apart by their second point, compared through toString, and both
        // must end at the store's latitude.
        assertNotEquals(first.get(1).toString(), second.get(1).toString());
        assertEquals(LAT, second.get(second.size() - 1).latitude, 1e-9);
        assertTrue(texts(d.getWindow().getDecorView()).contains("[路线2]"));
        ListView steps = (ListView) d.findViewById(R.id.listview);
        // Route 2 has 4 steps, from "1.从起点向" to a last step ending in "到达终点".
        assertEquals(4, steps.getAdapter().getCount());
        assertTrue(steps.getAdapter().getItem(0).toString().startsWith("1.从起点向"));
        assertTrue(steps.getAdapter().getItem(3).toString().endsWith("到达终点"));
    }

    @Test // 开始导航 opens the navigator screen with the user's fix and the store, in degrees (BD09LL)
    public void navigationOpensNavigator() throws Exception {
        // Uses the first walking route, page 2 row 0.
        RouteDetailActivity d = detail(routes(LAT, LNG), 2, 0);
        d.findViewById(R.id.btn_navigation).performClick();
        // Idling lets the navigator launch started by the button run before next() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Activity n = next(d);
        assertTrue(n instanceof BNavigatorActivity);
        String t = texts(n.getWindow().getDecorView());
        // The navigator screen lists its values as label：value, so the end name, end latitude and
        // start name are checked as text.
        assertTrue(t, t.contains("end_name：小肥羊火锅(天河店)") && t.contains("end_latitude：" + LAT) && t.contains("start_name：我的位置"));
        assertTrue(t, t.contains("coordinate_type：BD09LL"));
    }

    @Test // stores tab's locate button -> nearby map: marker at the user after the request; tapping it zooms in
    public void nearbyMapShowsItsMarker() throws Exception {
        City c = fix();
        // MainActivity is built without an intent; the locate button on its stores tab opens
        // StoreMapActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_locate).performClick();
        Activity s = next(main);
        assertTrue(s instanceof StoreMapActivity);
        final BaiduMap map = map(s);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getMarkers().size() > 0;
            }
        });
        Marker m = map.getMarkers().get(0);
        assertEquals(c.latitude, m.getPosition().latitude, 1e-9);
        assertEquals(c.longtitude, m.getPosition().longitude, 1e-9);
        float zoom = map.getMapStatus().zoom;
        map.performMarkerClick(m);
        // The tap raises the zoom by exactly 1 and clears every marker.
        assertEquals(zoom + 1, map.getMapStatus().zoom, 1e-6);
        assertEquals(0, map.getMarkers().size());
    }

    @Test // no store position: map closes with its toast; store at the user's fix: each page shows its 暂无 text
    public void nothingToShow() throws Exception {
        // Without a store position MapActivity finishes itself straight away and shows its toast.
        Activity m = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertTrue(m.isFinishing());
        assertEquals("暂无商家位置", ShadowToast.getTextOfLatestToast());
        City c = fix();
        // With the store placed at the fix, every route page shows ll_result with its own "暂无"
        // text instead of a list.
        RouteActivity a = routes(c.latitude, c.longtitude);
        String[] none = { "暂无驾车路径...", "暂无公交路线...", "暂无步行路径..." };
        for (int p = 0; p < 3; p++) {
            View v = page(a, p);
            assertEquals(View.VISIBLE, v.findViewById(R.id.ll_result).getVisibility());
            assertEquals(none[p], ((TextView) v.findViewById(R.id.tv_result)).getText().toString());
        }
    }
}
