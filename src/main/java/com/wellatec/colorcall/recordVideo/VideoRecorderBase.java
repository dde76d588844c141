/*
 * Abstract base that joins surface and camera preview callbacks to the recorder contract.
 */
package com.wellatec.colorcall.recordVideo;

import android.hardware.Camera;
import android.view.SurfaceHolder;

public abstract class VideoRecorderBase implements SurfaceHolder.Callback, Camera.PreviewCallback, IVideoRecorder {
}
