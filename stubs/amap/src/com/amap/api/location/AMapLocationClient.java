// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// after startLocation it reports once, later on the main thread, the last known position from
// Android's LocationManager (GPS, else network) to its current listener, named after the nearest
// city of the stand-in's place list; with no position, error code 12.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

public class AMapLocationClient {

    private static final int ERROR_NO_FIX = 12;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        mainHandler.post(report);
    }

    /** Drops a report not yet delivered. */
    public void stopLocation() {
        mainHandler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (fix == null) {
            return new AMapLocation(ERROR_NO_FIX, "定位失败，没有可用的位置", 0, 0, "");
        }
        PlaceList.Place nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (PlaceList.Place place : PlaceList.PLACES) {
            if (place.isCity()) {
                Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                        place.latitude, place.longitude, distance);
                if (distance[0] < nearestDistance) {
                    nearestDistance = distance[0];
                    nearest = place;
                }
            }
        }
        return new AMapLocation(0, "success", fix.getLatitude(), fix.getLongitude(),
                nearest.city + "市");
    }
}
