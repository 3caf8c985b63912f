// Stand-in for xUtils 2's HttpUtils: real HTTP through Apache's
// DefaultHttpClient on a background thread, callbacks on the main thread after send returns.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    /** System property: scheme://host:port every request goes to instead, keeping its path and query. */
    private static final String API_SERVER = "api.server";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final DefaultHttpClient httpClient;

    public HttpUtils() {
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
        manager.setDefaultMaxPerRoute(10);
        httpClient = new DefaultHttpClient(manager);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
        return this;
    }

    /**
     * send returns nothing here, whereas the xUtils 2 method returns an HttpHandler that can
     * cancel the request; this stub offers no way to cancel once send is called.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] body;
                try {
                    HttpRequestBase request = buildRequest(method, url, params);
                    HttpResponse response = httpClient.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
                    if (status < 200 || status >= 300) {
                        String reason = status + " " + response.getStatusLine().getReasonPhrase();
                        postFailure(main, callBack, new HttpException(reason, null));
                        return;
                    }
                } catch (Exception e) {
                    postFailure(main, callBack, new HttpException(String.valueOf(e.getMessage()), e));
                    return;
                }
                final long length = body.length;
                @SuppressWarnings("unchecked")
                final ResponseInfo<T> info = new ResponseInfo<T>((T) new String(body, UTF_8));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // onLoading fires once here, with both counts equal to the full length,
                        // only after the whole body has been read, instead of reporting progress
                        // while the body downloads.
                        callBack.onLoading(length, length, false);
                        callBack.onSuccess(info);
                    }
                });
            }
        });
    }

    private static HttpRequestBase buildRequest(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException {
        String target = route(url);
        if (params != null && !params.getQueryStringParams().isEmpty()) {
            target += (target.indexOf('?') < 0 ? "?" : "&")
                    + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
        }
        if (method == HttpRequest.HttpMethod.GET) {
            return new HttpGet(target);
        }
        HttpPost post = new HttpPost(target);
        if (params != null) {
            post.setEntity(params.getEntity());
        }
        return post;
    }

    /** Puts the api.server address in place of the URL's scheme, host and port. */
    static String route(String url) {
        String server = System.getProperty(API_SERVER);
        if (server == null || server.length() == 0) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int start = url.indexOf("://");
        int end = url.length();
        for (char c : "/?#".toCharArray()) {
            int i = url.indexOf(c, start < 0 ? 0 : start + 3);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String rest = start < 0 ? url : url.substring(end);
        return server + (rest.startsWith("/") || rest.length() == 0 ? "" : "/") + rest;
    }

    private static void postFailure(Handler main, final RequestCallBack<?> callBack, final HttpException error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
