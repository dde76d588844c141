/*
 * Holds one theme, built either from a theme table row through the full constructor or from a feed
 * JSON object through getTheme. Serializable lets it be passed whole to the detail fragment. Only
 * the download flag changes after the theme is built.
 */
package com.wellatec.colorcall.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A theme of the feed and of the theme table (id, name, tag, category, color, unlock, isdownload).
 */
public class Theme implements Serializable {
    private int id;
    private String name;
    private String tag;
    private String category;
    private String color;
    private String unlock;
    /**
     * getTheme never sets this, so a theme parsed from the feed starts as not downloaded.
     */
    private Boolean isdownload = false;
    private boolean isselect = false;

    public Theme() {
    }

    public Theme(int id, String name, String tag, String category, String color, String unlock, boolean isdownload) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.category = category;
        this.color = color;
        this.unlock = unlock;
        this.isdownload = isdownload;
    }

    /**
     * Reads one feed entry; false when it has no numeric id or no name, so it is skipped.
     */
    public boolean getTheme(JSONObject obj) {
        if (!obj.has("id") || !obj.has("name")) {
            return false;
        }
        // optInt also accepts numeric strings, so "7" gives 7. A value such as "abc" falls back to
        // -1 and the entry is rejected.
        id = obj.optInt("id", -1);
        if (id < 0) {
            return false;
        }
        // optString gives "" for a missing key, so an accepted theme has no null text fields.
        name = obj.optString("name");
        tag = obj.optString("tag");
        category = obj.optString("category");
        color = obj.optString("color");
        unlock = obj.optString("unlock");
        return true;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getCategory() {
        return category;
    }

    public String getColor() {
        return color;
    }

    public String getUnlock() {
        return unlock;
    }

    public Boolean getIsdownload() {
        return isdownload;
    }

    public void setIsdownload(Boolean isdownload) {
        this.isdownload = isdownload;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }
}
