package com.wellatec.colorcall.recordVideo.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.wellatec.colorcall.R;
import com.wellatec.colorcall.utils.Utils;

import java.io.File;

/**
 * Shows the video or image at extra "file_path" (a file path or a content uri). OK hands the path
 * to the listener set with setOnPickFinishListener; Cancel (or back) only closes, and deletes the
 * file first when extra "delete" is 1 (a fresh recording).
 */
public class PlayVideoActiviy extends AppCompatActivity {
    /**
     * Static, so the last listener set gets every pick.
     */
    private static PickFinishListener pickFinishListener;
    private String path;
    private int delete;

    public static void setOnPickFinishListener(PickFinishListener listener) {
        pickFinishListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        path = getIntent().getStringExtra("file_path");
        delete = getIntent().getIntExtra("delete", 0);

        VideoView videoView = findViewById(R.id.play_video_view);
        ImageView imageView = findViewById(R.id.play_image_view);
        if (Utils.isVideoFile(path)) {
            imageView.setVisibility(View.GONE);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
            videoView.setVideoPath(path);
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            Glide.with(this).load(path).into(imageView);
        }

        findViewById(R.id.play_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickFinishListener != null) pickFinishListener.onPickFinish(path);
                finish();
            }
        });
        findViewById(R.id.play_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        if (delete == 1) {
            new File(path).delete();
        }
        finish();
    }

    public interface PickFinishListener {
        void onPickFinish(String path);
    }
}
