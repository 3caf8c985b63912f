/*
 * Wraps the xUtils HttpUtils client for GET, POST and file-upload requests. One HttpUtils object
 * lives in a static field. The singleton constructor takes the cookie store of its underlying
 * DefaultHttpClient once. Before sending, each request method reinstalls that store and a
 * 15-second socket timeout, so cookies carry over between requests made through the instance. Each
 * method copies its map entries into RequestParams (query string for GET, body for POST and
 * upload) and passes the caller's callback to HttpUtils.send, which reports results through that
 * callback.
 */
package com.lanvimex.yuexianghui.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanvimex.yuexianghui.utils.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 网络请求工具类
 */
public class NetUtils {

    /**
     * Static, so getHttpUtilsInstance and the singleton both hand out and configure the same
     * client.
     */
    private static HttpUtils httpUtils;
    private static NetUtils instance;

    private NetUtils() {
        // Going through the synchronized accessor means an HttpUtils created earlier by a direct
        // getHttpUtilsInstance call is reused rather than replaced.
        httpUtils = getHttpUtilsInstance();
        HttpClient client = httpUtils.getHttpClient();
        // The cast expects HttpUtils to expose a DefaultHttpClient; its cookie store is kept so
        // that every later request shares the same cookies.
        DefaultHttpClient dhc = (DefaultHttpClient) client;
        cookieStore = dhc.getCookieStore();
    }

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards.
     */
    public static NetUtils getInstance() {
        if (instance == null) {
            instance = new NetUtils();
        }
        return instance;
    }

    /**
     * Set once in the constructor and installed again on every request before sending.
     */
    private CookieStore cookieStore;

    /**
     * Synchronized so that callers racing on the first call share one HttpUtils rather than
     * creating two.
     */
    public static synchronized HttpUtils getHttpUtilsInstance() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    /**
     * @param url             请求url
     * @param parameters      请求的参数
     * @param requestCallBack 请求回调
     * @description get请求
     */
    public void httpGet(String url,
                        Map<String, String> parameters, RequestCallBack<String> requestCallBack) {
        Logger.i(url);
        RequestParams params = new RequestParams();

        // A null map sends the request with no parameters; the same rule holds in httpPost and
        // upload.
        if (parameters != null) {
            Logger.i("参数:" + parameters.toString());
            Iterator<Map.Entry<String, String>> stringIterator = parameters.entrySet().iterator();
            while (stringIterator.hasNext()) {
                Map.Entry<String, String> entry = stringIterator.next();
                String key = entry.getKey();
                String val = entry.getValue();
                // GET parameters go into the URL query string; httpPost and upload put theirs in
                // the request body instead.
                params.addQueryStringParameter(key, val);
            }
        }

        //设置保存cookie
        httpUtils.configCookieStore(cookieStore);
        //设置超时
        httpUtils.configSoTimeout(1000 * 15);
        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, requestCallBack);
    }

    /**
     * @param url             请求url
     * @param parameters      请求的参数
     * @param requestCallBack 请求回调
     * @description post请求
     */
    public void httpPost(String url,
                         Map<String, String> parameters, RequestCallBack<String> requestCallBack) {
        Logger.i(url);
        RequestParams params = new RequestParams();

        if (parameters != null) {
            Logger.i("参数:" + parameters.toString());
            Iterator<Map.Entry<String, String>> stringIterator = parameters.entrySet().iterator();
            while (stringIterator.hasNext()) {
                Map.Entry<String, String> entry = stringIterator.next();
                String key = entry.getKey();
                String val = entry.getValue();
                // Body parameters make this a form-style POST rather than URL-encoded query
                // values.
                params.addBodyParameter(key, val);
            }
        }

        //设置保存cookie
        httpUtils.configCookieStore(cookieStore);
        //设置超时
        httpUtils.configSoTimeout(1000 * 15);
        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);
    }


    /**
     * @param stringParams    字符串参数名和值
     * @param fileParams      文件参数名和文件数据
     * @param url             请求url
     * @param requestCallBack 请求回调
     * @description 上传文件请求
     */
    public void upload(Map<String, String> stringParams, Map<String, File> fileParams,
                       String url, RequestCallBack requestCallBack) {
        // The callback is a raw RequestCallBack, so any result type the caller declared is passed
        // through unchecked.
        Logger.i(url);

        RequestParams params = new RequestParams();
        if (stringParams != null) {
            Logger.i("参数:" + stringParams.toString());
            Iterator<Map.Entry<String, String>> stringIterator = stringParams.entrySet().iterator();
            while (stringIterator.hasNext()) {
                Map.Entry<String, String> entry = stringIterator.next();
                String key = entry.getKey();
                String val = entry.getValue();
                params.addBodyParameter(key, val);
            }
        }
        // File entries are added as body parameters next to the string ones; with a null map only
        // the string fields are sent.
        if (fileParams != null) {
            Iterator<Map.Entry<String, File>> fileIterator = fileParams.entrySet().iterator();
            while (fileIterator.hasNext()) {
                Map.Entry<String, File> entry = fileIterator.next();
                String key = entry.getKey();
                File file = entry.getValue();
                params.addBodyParameter(key, file);
            }
        }

        //设置保存cookie
        httpUtils.configCookieStore(cookieStore);
        //设置超时
        httpUtils.configSoTimeout(1000 * 15);

        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);
    }
}
