/*
 * Registers itself as the holder's callback in the constructor, so the surface lifecycle opens and
 * releases the camera. startRecord and stopRecord share the camera and mediaRecorder fields. A
 * non-null mediaRecorder marks a recording in progress, and a null camera makes startRecord
 * refuse. A recording hands the camera to MediaRecorder with unlock, and releaseRecorder locks it
 * back so the preview can continue. surfaceDestroyed stops any recording before the camera is
 * released.
 */
package com.wellatec.colorcall.recordVideo;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.wellatec.colorcall.recordVideo.common.Constants;
import com.wellatec.colorcall.recordVideo.module.VideoObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Records the back camera with android.hardware.Camera and MediaRecorder. The camera opens when
 * the preview surface is created and is released when it is destroyed; startRecord writes
 * Constants.FILE_START_NAME + time + Constants.VIDEO_EXTENSION into the given folder.
 */
public class MediaRecorderImpl extends VideoRecorderBase {
    private final SurfaceHolder holder;
    private final File folder;
    /**
     * Widest video allowed: Constants.RESOLUTION_LOW, _MEDIUM or _HIGH for the value codes 0 to 2.
     */
    private final int maxWidth;
    private Camera camera;
    /**
     * Kept when no back camera is found.
     */
    private int orientation = 90;
    /**
     * Null when no size fits maxWidth. The recorder then uses its own default size and bit rate.
     */
    private Camera.Size videoSize;
    private MediaRecorder mediaRecorder;

    public MediaRecorderImpl(SurfaceHolder holder, File folder, int resolutionValue) {
        this.holder = holder;
        this.folder = folder;
        // Any value other than the low or medium code falls through to the high resolution.
        if (resolutionValue == Constants.RESOLUTION_LOW_VALUE) {
            maxWidth = Constants.RESOLUTION_LOW;
        } else if (resolutionValue == Constants.RESOLUTION_MEDIUM_VALUE) {
            maxWidth = Constants.RESOLUTION_MEDIUM;
        } else {
            maxWidth = Constants.RESOLUTION_HIGH;
        }
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The recorder must let go of the camera and lock it back before the camera is released.
        stopRecord();
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are not used: MediaRecorder takes the picture straight from the camera.
    }

    private void openCamera() {
        try {
            // Falls back to camera 0 when no back-facing camera exists.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    orientation = info.orientation;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(orientation);
            Camera.Parameters parameters = camera.getParameters();
            // Without a separate list of video sizes the video uses the preview size.
            List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
            boolean samePreview = sizes == null;
            if (samePreview) sizes = parameters.getSupportedPreviewSizes();
            videoSize = null;
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // Picks the largest area among sizes no wider than maxWidth. With maxWidth
                    // 1280 and sizes 1920x1080, 1280x720 and 640x480, 1920 is skipped and 1280x720
                    // (921600 pixels) beats 640x480 (307200).
                    if (size.width <= maxWidth && (videoSize == null || size.width * size.height > videoSize.width * videoSize.height)) {
                        videoSize = size;
                    }
                }
            }
            // When the size came from the preview list, the preview is set to it so that preview
            // and recording match.
            if (samePreview && videoSize != null) {
                parameters.setPreviewSize(videoSize.width, videoSize.height);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Any failure leaves camera null, so later startRecord calls return null.
            releaseCamera();
        }
    }

    /**
     * Returns null when the camera is not open or the recorder cannot start.
     */
    @Override
    public VideoObject startRecord() {
        // Also refuses while a recording is already running.
        if (camera == null || mediaRecorder != null) return null;
        if (!folder.exists()) folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(folder, Constants.FILE_START_NAME + time + Constants.VIDEO_EXTENSION);
        try {
            // MediaRecorder can only use the camera after unlock. releaseRecorder calls lock
            // again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder requires this order: sources, then output format, then size and
            // encoders, then prepare, then start. Moving a step raises IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            if (videoSize != null) {
                mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
                // Three bits per pixel each second. For 1280x720 that is 1280 × 720 × 3 =
                // 2,764,800 bit/s.
                mediaRecorder.setVideoEncodingBitRate(videoSize.width * videoSize.height * 3);
            }
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Stores the sensor rotation in the MP4 so that players turn the video upright.
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(holder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Frees the half-built recorder and locks the camera again, so the preview keeps
            // working after a failed start.
            releaseRecorder();
            return null;
        }
        return new VideoObject(file.getAbsolutePath());
    }

    @Override
    public void stopRecord() {
        // Returns when no recording runs, so surfaceDestroyed can call this whether or not one is
        // active.
        if (mediaRecorder == null) return;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet
            e.printStackTrace();
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Takes the camera back from MediaRecorder. This is needed before the next unlock in
        // startRecord or a release.
        if (camera != null) camera.lock();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
