// Stand-in for Baidu location's LocationClient, as a device: each fix is read, when it is taken, from the
// system properties location.latitude, location.longitude, location.city, location.address (no city = failed fix).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /** Takes a fix; with a scan span of 1 s or more, takes the next one a span later while started. */
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            report();
            if (option.scanSpan >= 1000) {
                main.postDelayed(scan, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            main.post(scan);
        }
    }

    public void stop() {
        started = false;
        main.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** 1 when not started, else 0 and the fix comes to the listeners shortly. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
        return 0;
    }

    private void report() {
        if (!started) {
            return;
        }
        BDLocation location = takeFix();
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation takeFix() {
        String city = System.getProperty("location.city");
        if (city == null || city.length() == 0) {
            return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, null);
        }
        return new BDLocation(coordinate("location.latitude"), coordinate("location.longitude"), city,
                option.isNeedAddress ? System.getProperty("location.address") : null);
    }

    private static double coordinate(String property) {
        try {
            return Double.parseDouble(System.getProperty(property));
        } catch (RuntimeException e) {
            return Double.MIN_VALUE;
        }
    }
}
