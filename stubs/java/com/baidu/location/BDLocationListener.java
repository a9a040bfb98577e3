// Stand-in for the Baidu location SDK: receives the positions that LocationClient hands out.
// It keeps the SDK's names so the app compiles; it is not the real SDK.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
