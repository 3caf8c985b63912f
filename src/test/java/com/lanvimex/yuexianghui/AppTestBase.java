package com.lanvimex.yuexianghui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvimex.yuexianghui.utils.IpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.ApiServer;

/**
 * Starts a fresh stub server for each test, points the app's requests at it and gives the
 * location stand-in a fix in Guangzhou, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.server", "http://" + IpUtils.GetNetIp() + ":" + server.getPort());
        setLocation("广州市", 23.1291, 113.2644, "广州市天河区体育西路1号");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void setLocation(String city, double lat, double lng, String address) {
        if (city == null) {
            System.clearProperty("location.city");
            return;
        }
        System.setProperty("location.city", city);
        System.setProperty("location.latitude", String.valueOf(lat));
        System.setProperty("location.longitude", String.valueOf(lng));
        System.setProperty("location.address", address);
    }

    /** Runs the main looper until the condition holds: requests answer on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
