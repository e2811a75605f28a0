/*
 * Serializable value object for a route: the scenic area and city it belongs to, display text, a
 * thumbnail address, like and collection state, and two lists, the spots it passes and the points
 * of its line. The id, scenic name, description and the like and collection flags have getters but
 * no setters here.
 */
package com.pelsavel.demo.base_structure;

import java.io.Serializable;
import java.util.List;

/**
 * A walking route through spots of one scenic area.
 */
public class Route implements Serializable {
    private int id;
    private int scenicId;
    private String scenicName;
    private String cityName;
    private String description;
    private String thumbnailURL;
    private int likeCount;
    /**
     * RouteListAdapter treats 1 as liked and draws the pressed icon; any other value counts as not
     * liked, and the same holds for isCollection.
     */
    private int isLike;
    private int isCollection;
    /**
     * Neither list has an initializer, so both read null until set.
     */
    private List<ScenicSpot> scenicSpotList;
    private List<RoutePoint> routePointList;

    public int getId() {
        return id;
    }

    public int getScenicId() {
        return scenicId;
    }

    public void setScenicId(int scenicId) {
        this.scenicId = scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public List<ScenicSpot> getScenicSpotList() {
        return scenicSpotList;
    }

    public void setScenicSpotList(List<ScenicSpot> scenicSpotList) {
        this.scenicSpotList = scenicSpotList;
    }

    public List<RoutePoint> getRoutePointList() {
        return routePointList;
    }

    public void setRoutePointList(List<RoutePoint> routePointList) {
        this.routePointList = routePointList;
    }
}
