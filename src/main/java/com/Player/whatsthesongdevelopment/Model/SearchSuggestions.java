/*
 * Plain holder for one suggestion's title and type, filled through setters and read back by title.
 */
package com.Player.whatsthesongdevelopment.Model;

/**
 * One row of the search suggestions list.
 */
public class SearchSuggestions {

    private String title;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
