// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// receives the location client's fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
