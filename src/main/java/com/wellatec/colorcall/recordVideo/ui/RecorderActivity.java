package com.wellatec.colorcall.recordVideo.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.colorcall.R;
import com.wellatec.colorcall.recordVideo.MediaRecorderImpl;
import com.wellatec.colorcall.recordVideo.common.Constants;
import com.wellatec.colorcall.recordVideo.module.VideoObject;
import com.wellatec.colorcall.recordVideo.view.RecordProgressBar;

import java.io.File;

/**
 * Camera preview with a record button. A recording ends on the button or when the progress bar
 * is full, and the file then opens in PlayVideoActiviy, which deletes it if the user cancels.
 * Files go to the app's external files folder "ColorVideoTheme", next to the photos FragmentOwn
 * takes.
 */
public class RecorderActivity extends AppCompatActivity {
    public static final String FOLDER = "ColorVideoTheme";
    /**
     * Longest recording, in milliseconds.
     */
    public static final int MAX_TIME = 15000;

    private MediaRecorderImpl recorder;
    private RecordProgressBar progressBar;
    private TextView btnRecord;
    private VideoObject videoObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recorder's orientation hint assumes a portrait screen.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_recorder);

        SurfaceView surfaceView = findViewById(R.id.recorder_surface);
        recorder = new MediaRecorderImpl(surfaceView.getHolder(), new File(getExternalFilesDir(null), FOLDER), Constants.RESOLUTION_HIGH_VALUE);

        progressBar = findViewById(R.id.recorder_progress);
        progressBar.setMaxTime(MAX_TIME);
        progressBar.setOnFinishListener(new RecordProgressBar.OnFinishListener() {
            @Override
            public void onFinish() {
                stopRecording();
            }
        });

        btnRecord = findViewById(R.id.recorder_btn_record);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoObject == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    private void startRecording() {
        videoObject = recorder.startRecord();
        if (videoObject == null) {
            Toast.makeText(this, R.string.recordvideo_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.start();
        btnRecord.setText(R.string.recordvideo_stop);
    }

    private void stopRecording() {
        if (videoObject == null) return;
        progressBar.stop();
        recorder.stopRecord();
        startActivity(new Intent(this, PlayVideoActiviy.class).putExtra("delete", 1).putExtra("file_path", videoObject.getPath()));
        finish();
    }

    /**
     * A recording cut off by leaving the screen is dropped, and the screen starts over.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoObject != null && !isFinishing()) {
            progressBar.stop();
            recorder.stopRecord();
            new File(videoObject.getPath()).delete();
            videoObject = null;
            btnRecord.setText(R.string.recordvideo_record);
        }
    }
}
