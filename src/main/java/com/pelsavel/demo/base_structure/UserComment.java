/*
 * Serializable reply that links the replying user and the parent comment by id. The full
 * constructor sets all six fields, and the empty one leaves the ints at 0 and the strings null.
 */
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

    public String getUserName() {
        return userName;
    }

    public String getCommentContent() {
        return commentContent;
    }
}
