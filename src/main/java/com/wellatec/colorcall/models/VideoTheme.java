package com.wellatec.colorcall.models;

/**
 * An own theme of the videotheme table: a video or image file chosen or recorded by the user.
 */
public class VideoTheme {
    private String name;
    private String path;
    private Boolean selected;

    public VideoTheme(String name, String path, Boolean selected) {
        this.name = name;
        this.path = path;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
