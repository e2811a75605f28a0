// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// what AMap.addMarker makes a marker from.
package com.amap.api.maps2d.model;

public class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Markers of the stand-in never move, so the flag is not kept. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
