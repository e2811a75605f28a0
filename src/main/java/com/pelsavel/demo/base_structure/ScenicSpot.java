/*
 * Serializable value object for a scenic area or spot: id, name, introduction, coordinates, city,
 * image addresses and its comments. The coordinates are boxed Double, so a spot without a position
 * holds null rather than 0.0; check for null before unboxing.
 */
package com.pelsavel.demo.base_structure;

import java.io.Serializable;
import java.util.List;

/**
 * A scenic area or a spot inside one.
 */
public class ScenicSpot implements Serializable {
    private int id;
    private String name;
    private String introduction;
    private Double latitude;
    private Double longitude;
    private String cityName;
    private List<String> imageURLList;
    /**
     * The image and comment lists have getters but no setters here and no initializer, so both can
     * be null.
     */
    private List<ScenicComment> scenicCommentList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getCityName() {
        return cityName;
    }

    public List<String> getImageURLList() {
        return imageURLList;
    }

    public List<ScenicComment> getScenicCommentList() {
        return scenicCommentList;
    }
}
