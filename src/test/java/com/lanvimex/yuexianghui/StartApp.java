package com.lanvimex.yuexianghui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.lanvimex.yuexianghui.ui.LoadingActivity;
import com.zenvinor.yuexh.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The host's part: `mvn test -Dtest=StartApp` starts the stub server, sets a location fix and runs
 * the app from its launcher screen along the start path, printing what each screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("stub server at " + System.getProperty("api.server"));
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        show(loading);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Activity guide = next(loading);
        show(guide);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.img_enter_main).performClick();

        Activity select = next(guide);
        show(select);
        GridView hot = (GridView) select.findViewById(R.id.lv_city).findViewById(R.id.gv_headview_city);
        hot.performItemClick(hot.getChildAt(2), 2, hot.getAdapter().getItemId(2));

        final Activity main = next(select);
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                View list = main.findViewById(R.id.listView);
                return list != null && list.getVisibility() == View.VISIBLE;
            }
        });
        // the page on screen: the home page of the main screen's pager
        View home = ((com.lanvimex.yuexianghui.ui.MainActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
        System.out.println("== MainActivity, home page:" + texts(home));
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts(activity.getWindow().getDecorView()));
    }
}
