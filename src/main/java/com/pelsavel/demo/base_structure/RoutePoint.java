/*
 * Serializable latitude and longitude held in primitive doubles, so an unset point reads as 0.0,
 * 0.0 rather than null.
 */
package com.pelsavel.demo.base_structure;

import java.io.Serializable;

/**
 * One point of a route's walking line.
 */
public class RoutePoint implements Serializable {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
