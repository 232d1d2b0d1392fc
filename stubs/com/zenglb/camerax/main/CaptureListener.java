// Stands for the zenglb camerax CaptureButton's listener: the long-press recording gesture.
package com.zenglb.camerax.main;

public interface CaptureListener {
    /** Upward drag while recording, as a fraction (0..1) of the button's parent height. */
    void onZoomChanged(float ratio);

    void onRecordStarted();

    /** time: recorded milliseconds. */
    void onRecordFinished(long time);

    /** Released before the minimum recording time. */
    void onRecordCancelled();
}
