// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// where the map looks (centre and zoom level).
package com.amap.api.maps2d.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
