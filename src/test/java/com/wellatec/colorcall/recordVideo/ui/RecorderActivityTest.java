/*
 * Checks video recording from the own-videos fragment. Its record option opens RecorderActivity,
 * which, given a back camera and a created preview surface, starts recording when its button is
 * clicked and stops by itself once the progress bar fills. The recorder then passes the file to
 * PlayVideoActiviy with a delete flag, and cancelling there removes the file. Both activities run
 * under Robolectric, with the main looper's clock advanced by hand.
 */
package com.wellatec.colorcall.recordVideo.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.activitys.MainActivity;
import com.wellatec.colorcall.fragments.own.FragmentOwnTest;
import com.wellatec.colorcall.recordVideo.common.Constants;
import com.wellatec.colorcall.recordVideo.view.RecordProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    @Test
    public void recordsIntoColorVideoThemeUntilBarIsFullThenPlayCancelDeletesIt() throws Exception {
        MainActivity a = FragmentOwnTest.launch();
        FragmentOwnTest.create(a, R.id.tvRecord);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(RecorderActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric reports no cameras until one is registered, so a back-facing camera with id
        // 0 is added before the recorder opens one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        RecorderActivity r = Robolectric.buildActivity(RecorderActivity.class, open).setup().get();
        // The system creates the preview surface.
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) r.findViewById(R.id.recorder_surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);

        TextView btn = r.findViewById(R.id.recorder_btn_record);
        btn.performClick();
        assertEquals(r.getString(R.string.recordvideo_stop), btn.getText().toString());
        RecordProgressBar bar = r.findViewById(R.id.recorder_progress);
        // After 14.9 seconds of recording the bar is not yet full and the activity is still open;
        // 0.2 seconds more takes it past 15 seconds, where the bar reaches 1 and recording ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
        assertFalse(r.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1f, bar.getProgress(), 0f);
        assertTrue(r.isFinishing());

        Intent play = shadowOf(r).getNextStartedActivity();
        // The player gets delete=1 and a file path in ColorVideoTheme under the app's external
        // files folder, named with the recorder's prefix and video extension.
        assertEquals(1, play.getIntExtra("delete", 0));
        File video = new File(play.getStringExtra("file_path"));
        assertEquals(new File(r.getExternalFilesDir(null), "ColorVideoTheme"), video.getParentFile());
        assertTrue(video.getName().startsWith(Constants.FILE_START_NAME));
        assertTrue(video.getName().endsWith(Constants.VIDEO_EXTENSION));
        // createNewFile returns true only if the file did not exist yet; the test makes the file
        // here so the player's cancel has one to delete.
        assertTrue(video.createNewFile());
        PlayVideoActiviy p = Robolectric.buildActivity(PlayVideoActiviy.class, play).setup().get();
        p.findViewById(R.id.play_btn_cancel).performClick();
        assertTrue(p.isFinishing());
        assertFalse(video.exists());
    }
}
