/*
 * Shared values for recorded videos: a file name prefix and extension, plus three resolution
 * levels, each paired with an index from 0 to 2.
 */
package com.wellatec.colorcall.recordVideo.common;

public class Constants {
    public static final String FILE_START_NAME = "ColorCall_VID_";
    public static final String VIDEO_EXTENSION = ".mp4";

    public static final int RESOLUTION_LOW = 180;
    public static final int RESOLUTION_MEDIUM = 500;
    public static final int RESOLUTION_HIGH = 1300;

    public static final int RESOLUTION_LOW_VALUE = 0;
    public static final int RESOLUTION_MEDIUM_VALUE = 1;
    public static final int RESOLUTION_HIGH_VALUE = 2;
}
