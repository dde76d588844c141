package com.wellatec.colorcall.recordVideo.module;

/**
 * The file a recording is written to, as IVideoRecorder.startRecord returns it.
 */
public class VideoObject {
    private String path;

    public VideoObject(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
