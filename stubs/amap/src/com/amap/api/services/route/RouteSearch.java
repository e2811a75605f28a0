// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// walking route search. The path goes from the start along its latitude to the end's longitude,
// then to the end (two steps via that corner); the answer comes later on the main thread.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;

public class RouteSearch {

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        /** The mode is not used: every walk is the same corner path. */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Answers onWalkRouteSearched(result, 0) with one path from the query's start to its end. */
    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint start = query.fromAndTo.from;
        LatLonPoint end = query.fromAndTo.to;
        LatLonPoint corner = new LatLonPoint(start.getLatitude(), end.getLongitude());
        WalkPath path = new WalkPath(Arrays.asList(
                new WalkStep(Arrays.asList(start, corner)),
                new WalkStep(Arrays.asList(corner, end))));
        final WalkRouteResult result = new WalkRouteResult(start, Collections.singletonList(path));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWalkRouteSearched(result, 0);
                }
            }
        });
    }
}
