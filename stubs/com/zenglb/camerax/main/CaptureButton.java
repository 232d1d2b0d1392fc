// Stands for the zenglb camerax CaptureButton: the round shutter. A tap takes a photo (the camera key
// as the "key_camera_event_action" broadcast the camera fragment answers); a long press records,
// drawing the elapsed time as an arc, until release or the maximum duration.
package com.zenglb.camerax.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class CaptureButton extends View {
    private static final long MIN_RECORD_MS = 1500, MAX_RECORD_MS = 10_000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private CaptureListener captureListener;
    private boolean recording, longPressed;
    private long recordStart;
    private float downY;

    private final Runnable maxReached = () -> { if (recording) stopRecording(); };

    private final Runnable startRecording = () -> {
        recording = longPressed = true;
        postDelayed(maxReached, MAX_RECORD_MS);
        recordStart = SystemClock.uptimeMillis();
        if (captureListener != null) captureListener.onRecordStarted();
        invalidate();
    };

    public CaptureButton(Context context) { this(context, null); }

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setCaptureListener(CaptureListener captureListener) { this.captureListener = captureListener; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                longPressed = false;
                postDelayed(startRecording, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording && captureListener != null) {
                    View parent = (View) getParent();
                    float height = parent != null ? parent.getHeight() : getHeight();
                    captureListener.onZoomChanged(Math.max(0f, Math.min(1f, (downY - event.getY()) / Math.max(1f, height))));
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(startRecording);
                if (recording) stopRecording();
                else if (!longPressed) {
                    performClick();
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                            new android.content.Intent("key_camera_event_action").putExtra("key_camera_event_extra", android.view.KeyEvent.KEYCODE_CAMERA));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startRecording);
                if (recording) stopRecording();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void stopRecording() {
        recording = false;
        removeCallbacks(maxReached);
        long time = SystemClock.uptimeMillis() - recordStart;
        invalidate();
        if (captureListener == null) return;
        if (time < MIN_RECORD_MS) captureListener.onRecordCancelled();
        else captureListener.onRecordFinished(time);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(startRecording);
        if (recording) stopRecording();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        float stroke = radius / 10;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88DDDDDD);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(recording ? Color.RED : Color.WHITE);
        canvas.drawCircle(cx, cy, recording ? radius * 0.45f : radius * 0.75f, paint);
        if (!recording) return;
        long elapsed = Math.min(MAX_RECORD_MS, SystemClock.uptimeMillis() - recordStart);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GREEN);
        arc.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
        canvas.drawArc(arc, -90, 360f * elapsed / MAX_RECORD_MS, false, paint);
        postInvalidateOnAnimation();
    }
}
