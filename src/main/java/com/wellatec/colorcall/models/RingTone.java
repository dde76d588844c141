/*
 * Holds a ringtone's name and tone string plus three Boolean flags: isdownload, set by the
 * constructor, and the downloading and shown flags, which start false.
 */
package com.wellatec.colorcall.models;

public class RingTone {
    private String name;
    private String tone;
    /**
     * Boxed, so it is null if the constructor was given null, and unboxing that value throws
     * NullPointerException.
     */
    private Boolean isdownload;
    private Boolean isDownloading = false;
    private Boolean isShow = false;

    public RingTone(String name, String tone, Boolean isdownload) {
        this.name = name;
        this.tone = tone;
        this.isdownload = isdownload;
    }

    public Boolean getIsdownload() {
        return isdownload;
    }

    public Boolean getDownloading() {
        return isDownloading;
    }

    public void setDownloading(Boolean downloading) {
        this.isDownloading = downloading;
    }

    public Boolean getShow() {
        return isShow;
    }

    public void setShow(Boolean show) {
        isShow = show;
    }

    public void setIsdownload(Boolean isdownload) {
        this.isdownload = isdownload;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }
}
