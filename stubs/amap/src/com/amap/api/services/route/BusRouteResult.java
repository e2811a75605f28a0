// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// only the type is used (a route-search callback the app leaves empty).
package com.amap.api.services.route;

public class BusRouteResult {
}
