// Stand-in for Baidu mobile statistics' StatService: page visits would go to an analytics service;
// here nothing is sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
