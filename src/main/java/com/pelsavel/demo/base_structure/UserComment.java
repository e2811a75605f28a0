package com.pelsavel.demo.base_structure;

import java.io.Serializable;

/**
 * A reply to a scenic comment.
 */
public class UserComment implements Serializable {
    private int id;
    private int userId;
    private int scenicCommentId;
    private String userName;
    private String commentContent;
    private int date;

    public UserComment() {
    }

    public UserComment(int id, int userId, int scenicCommentId, String userName, String commentContent, int date) {
        this.id = id;
        this.userId = userId;
        this.scenicCommentId = scenicCommentId;
        this.userName = userName;
        this.commentContent = commentContent;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getScenicCommentId() {
        return scenicCommentId;
    }

    public void setScenicCommentId(int scenicCommentId) {
        this.scenicCommentId = scenicCommentId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }
}
