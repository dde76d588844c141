package com.wellatec.colorcall.recordVideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar that fills from left to right while a recording runs. Once the time set with
 * setMaxTime has passed it stops and tells its OnFinishListener.
 */
public class RecordProgressBar extends View {
    private static final int TICK = 50;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int maxTime = 15000;
    private long startTime;
    private float progress = 0f;
    private boolean running = false;
    private OnFinishListener onFinishListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            long elapsed = SystemClock.uptimeMillis() - startTime;
            progress = Math.min(1f, (float) elapsed / maxTime);
            invalidate();
            if (elapsed >= maxTime) {
                running = false;
                if (onFinishListener != null) onFinishListener.onFinish();
            } else {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public RecordProgressBar(Context context) {
        this(context, null);
    }

    public RecordProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.parseColor("#66FFFFFF"));
        progressPaint.setColor(Color.parseColor("#E53935"));
    }

    /**
     * Length of a full bar in milliseconds.
     */
    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * Starts filling from empty.
     */
    public void start() {
        handler.removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis();
        progress = 0f;
        running = true;
        invalidate();
        handler.postDelayed(tick, TICK);
    }

    /**
     * Stops filling; the bar keeps what it has drawn and the listener is not told.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /**
     * From 0 (empty) to 1 (the set length reached).
     */
    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), progressPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    /**
     * Told once the set length is reached; LockManager also uses it as a plain done callback.
     */
    public interface OnFinishListener {
        void onFinish();
    }
}
