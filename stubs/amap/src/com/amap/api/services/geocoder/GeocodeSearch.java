// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// geocoding from the stand-in's place list; the answer comes later on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Finds the place of that name (in the query's city, when one is given); rCode 0. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final List<GeocodeAddress> matches = new ArrayList<>();
        for (PlaceList.Place place : PlaceList.PLACES) {
            if (place.name.equals(query.locationName)
                    && (query.city == null || query.city.isEmpty() || place.city.equals(query.city))) {
                matches.add(new GeocodeAddress(new LatLonPoint(place.latitude, place.longitude)));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(new GeocodeResult(matches), 0);
                }
            }
        });
    }
}
