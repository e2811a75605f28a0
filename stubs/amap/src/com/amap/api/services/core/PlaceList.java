// Part of the AMap SDK stand-in written for this project (no real SDK code): the places the
// stand-in knows, the cities and scenic areas of the back-end stand-in's seed. The geocoder finds
// names here; the location client names the nearest city.
package com.amap.api.services.core;

import java.util.Arrays;
import java.util.List;

public class PlaceList {

    public static class Place {
        public final String name;
        public final String city;
        public final double latitude;
        public final double longitude;

        Place(String name, String city, double latitude, double longitude) {
            this.name = name;
            this.city = city;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public boolean isCity() {
            return name.equals(city);
        }
    }

    public static final List<Place> PLACES = Arrays.asList(
            new Place("北京", "北京", 39.904200, 116.407400),
            new Place("上海", "上海", 31.230400, 121.473700),
            new Place("清华大学", "北京", 39.999576, 116.324792),
            new Place("故宫", "北京", 39.918058, 116.392027),
            new Place("颐和园", "北京", 39.999982, 116.275461),
            new Place("外滩", "上海", 31.240000, 121.490000),
            new Place("豫园", "上海", 31.227200, 121.492100));
}
