/*
 * Keeps process-wide state: the logged-in user, a listener list, and this instance, which onCreate
 * stores so that getInstance returns null until the framework has created the application. The
 * location client is built on its first request and reused after that. The city name lives in a
 * private preferences file under one key, and the fixed default is returned until setCacheCityName
 * stores another.
 */
package com.pelsavel.demo;

import android.content.SharedPreferences;

import com.amap.api.location.AMapLocationClient;
import com.pelsavel.demo.base_structure.UserInfo;

import java.util.ArrayList;

/**
 * Holds what the screens share: the logged-in user, the listeners for city and network events,
 * one location client and the cached city name.
 */
public class Application extends android.app.Application {

    /** null while nobody is logged in. */
    public static UserInfo currentUserInfo = null;

    /**
     * A plain ArrayList shared by all screens; nothing here synchronizes access to it.
     */
    public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

    private static final String PREFERENCES_NAME = "scenic_helper";
    private static final String CACHED_CITY_KEY = "cachedCity";
    private static final String DEFAULT_CITY = "北京";

    private static Application mApplication;
    private AMapLocationClient mLocationClient;

    public interface EventHandler {
        void onCityComplite();

        void onNetChange();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
    }

    public static Application getInstance() {
        return mApplication;
    }

    public AMapLocationClient getLocationClient() {
        // Built with the application context, so the client does not keep an activity alive.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
        }
        return mLocationClient;
    }

    public String getCachedCityName() {
        return getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getString(CACHED_CITY_KEY, DEFAULT_CITY);
    }

    public void setCacheCityName(String cityName) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit();
        editor.putString(CACHED_CITY_KEY, cityName);
        editor.apply();
    }
}
