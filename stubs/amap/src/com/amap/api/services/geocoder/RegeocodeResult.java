// Stand-in for the AMap SDK, written for this project from the app's callers (no real SDK code):
// only the type is used (the listener's reverse-geocoding callback, never requested).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
