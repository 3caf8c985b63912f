/*
 * Receives location fixes from the Baidu location SDK and matches the reported city name against
 * the city list held in AppContext. On a match it stores a new City in
 * AppContext.instance.cityLoc, built from the list entry's id and name plus the fix's coordinates
 * and address. After every fix, matched or not, it broadcasts "LANVIMEX.LOCATION" with an
 * isSuccess boolean.
 */
package com.lanvimex.yuexianghui.listener;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lanvimex.yuexianghui.application.AppContext;
import com.lanvimex.yuexianghui.domain.City;

import java.util.List;

public class BaiduLocationListener implements BDLocationListener {

    private Context mContext;
    private List<City> cities;
    private boolean isSuccess = false;

    public BaiduLocationListener(Context context) {
        this.mContext = context;
        // The list reference is captured once here, so reassigning AppContext.instance.cities
        // later is not seen by this listener.
        cities = AppContext.instance.cities;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Reset on each fix so that an earlier success is not reported for a fix that fails to
        // match.
        isSuccess = false;

        String cityNameLoc = location.getCity();
        // An empty city name skips matching, so the broadcast carries false.
        if (!TextUtils.isEmpty(cityNameLoc)) {
            checkCity(cityNameLoc, location);
        }
        sendBroadCast(isSuccess);
    }

    private void checkCity(String cityNameLoc, BDLocation location) {
        for (City city : cities) {
            // "市" is stripped from both names so that "X市" and "X" compare equal; the loop does
            // not break, so when several entries match, the last one ends up in cityLoc.
            if (city.cityName.replace("市", "").equals(cityNameLoc.replace("市", ""))) {
                City cityLoc = new City();
                cityLoc.cityId = city.cityId;
                cityLoc.cityName = city.cityName;
                cityLoc.latitude = location.getLatitude();
                cityLoc.longtitude = location.getLongitude();
                cityLoc.address = location.getAddrStr();
                AppContext.instance.cityLoc = cityLoc;
                isSuccess = true;

                Log.e("BaiduLocationListener", cityLoc.cityName);
            }
        }
    }

    /**
     * 发送广播信息
     */
    private void sendBroadCast(boolean isSuccess) {
        Intent intent = new Intent("LANVIMEX.LOCATION");
        intent.putExtra("isSuccess", isSuccess);
        mContext.sendBroadcast(intent);
    }
}
