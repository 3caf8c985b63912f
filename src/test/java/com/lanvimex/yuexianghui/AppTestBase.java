package com.lanvimex.yuexianghui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.Login;
import com.lanvimex.yuexianghui.domain.User;
import com.lanvimex.yuexianghui.utils.IpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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

    /** Logs a number in by SMS code straight against the server and stores the user as the app does. */
    protected User login(String mobile) throws Exception {
        post("/app-api/api/user/shortcut-login-send-auth-code", "mobileNumber=" + mobile);
        Login login = new Gson().fromJson(post("/app-api/api/user/shortcut-login", "mobileNumber=" + mobile
                + "&authCode=" + ApiServer.lastSmsCode(mobile) + "&loginSource=Android"), Login.class);
        AppContext.instance.setUser(login.data);
        return login.data;
    }

    /** A form POST to the stub server; the answer's body. */
    protected static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.server") + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return body;
    }

    /** Sends the app's requests to a closed port, so each one fails on the network. */
    protected static void offline() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("api.server", "http://" + IpUtils.GetNetIp() + ":" + closed.getLocalPort());
    }

    /** Sends the app's requests to a small server that answers each with 200 and this body; stop it after. */
    protected static HttpServer answering(final String body) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(0), 0);
        s.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] b = body.getBytes("UTF-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        s.start();
        System.setProperty("api.server", "http://" + IpUtils.GetNetIp() + ":" + s.getAddress().getPort());
        return s;
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible TextViews under the view, each in brackets. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }
}
