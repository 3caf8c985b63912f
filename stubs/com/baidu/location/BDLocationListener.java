// Stand-in for Baidu location's BDLocationListener: receives each fix LocationClient takes.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
