// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.BNaviEngineManager (the SDK is not available here).
package com.baidu.navisdk;

public class BNaviEngineManager {
	public interface NaviEngineInitListener {
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}
}
