// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// the answer of a walking route search.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkRouteResult {

    private final LatLonPoint startPos;
    private final List<WalkPath> paths;

    WalkRouteResult(LatLonPoint startPos, List<WalkPath> paths) {
        this.startPos = startPos;
        this.paths = paths;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public List<WalkPath> getPaths() {
        return paths;
    }
}
