// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// one fix of the location client (error code 0) or why there is none (non-zero code and text).
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    private final double latitude;
    private final double longitude;
    private final String city;

    AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, String city) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The nearest city of the stand-in's place list, with "市" (e.g. "上海市"); "" without a fix. */
    public String getCity() {
        return city;
    }
}
