/*
 * Serializable profile holding an id, name, gender and level codes, introduction, avatar address,
 * city, two follow counts and a follow flag. Application.currentUserInfo holds one instance for
 * the logged-in user, and SettingsLoginActivity fills that instance from the login reply.
 */
package com.pelsavel.demo.base_structure;

import java.io.Serializable;

/**
 * A user's profile as the server sends it.
 */
public class UserInfo implements Serializable {
    /**
     * The id, level and both counts have getters only, so they keep whatever value the object was
     * filled with.
     */
    private int id;
    private String name;
    private int gender;
    private int level;
    private String introduction;
    private String avatarURL;
    private String cityName;
    private int fansCount;
    private int followCount;
    /**
     * An int flag rather than a boolean; setIsFollowed lets it change without the rest of the
     * profile being replaced.
     */
    private int isFollowed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLevel() {
        return level;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }
}
