/*
 * Serializable value object for one comment: the author's id, name and avatar, the text, a like
 * count and flag, a date, optional audio and image addresses, and nested UserComment replies. It
 * also carries the names of the spot, area and city the comment belongs to. Only the like count
 * and like flag can be changed once the object is filled.
 */
package com.pelsavel.demo.base_structure;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a scenic spot, with its images, audio and replies.
 */
public class ScenicComment implements Serializable {
    private int id;
    private int userId;
    private String userName;
    private String avatarURL;
    private String content;
    private int likeCount;
    private int isLike;
    /**
     * A boxed Integer, unlike the int date of UserComment, so a missing date reads as null, and
     * unboxing it into an int throws.
     */
    private Integer date;
    private String audioURL;
    private List<String> imageURLList;
    private List<UserComment> userCommentList;
    private String scenicSpotName;
    private String scenicName;
    private String cityName;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public String getContent() {
        return content;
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

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public Integer getDate() {
        return date;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public List<String> getImageURLList() {
        return imageURLList;
    }

    public List<UserComment> getUserCommentList() {
        return userCommentList;
    }

    public String getScenicSpotName() {
        return scenicSpotName;
    }

    public String getScenicName() {
        return scenicName;
    }

    public String getCityName() {
        return cityName;
    }
}
