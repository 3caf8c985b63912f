// Stand-in for the Baidu LBS auth SDK's com.baidu.lbsapi.auth.LBSAuthManagerListener (the SDK is not available here).
package com.baidu.lbsapi.auth;

/** Told whether the app key was accepted: status 0 means yes. */
public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
