/*
 * Serializable value object with an id, an image address and a page address; the id has only a
 * setter, so it can be stored but not read back.
 */
package com.pelsavel.demo.base_structure;

import java.io.Serializable;

/**
 * An advertisement page of the home pager.
 */
public class Advertisement implements Serializable {
    private int id;
    private String imageURL;
    private String pageURL;

    public void setId(int id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getPageURL() {
        return pageURL;
    }

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }
}
