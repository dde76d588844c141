/*
 * Contract for starting a recording, which returns a VideoObject, and for stopping it.
 */
package com.wellatec.colorcall.recordVideo;

import com.wellatec.colorcall.recordVideo.module.VideoObject;

public interface IVideoRecorder {
    VideoObject startRecord();
    void stopRecord();
}
