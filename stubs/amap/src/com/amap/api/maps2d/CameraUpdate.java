// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// a camera move for AMap.animateCamera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
