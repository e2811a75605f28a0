// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// a marker icon, either a coloured default marker (hue) or a drawable resource.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

    private final float hue;
    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /** Hue in degrees of a default marker, -1 for a resource icon. */
    public float getHue() {
        return hue;
    }

    /** Drawable resource id of a resource icon, 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }
}
