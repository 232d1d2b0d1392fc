/*
 * Drives a LifecycleWrapper from a view's window attachment: attaching calls start() and detaching
 * calls stop(). The given Lifecycle is handed to the superclass. The listener is registered in the
 * constructor and never removed here, so it stays on the view.
 */
package app.lifecycle;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import app.observe.LifecycleWrapper;

import kotlin.jvm.internal.Intrinsics;

public final class ViewAttachLifecycle extends LifecycleWrapper {

    public ViewAttachLifecycle(View view, Lifecycle attachWith) {
        super(attachWith);
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(attachWith, "lifecycle");
        view.addOnAttachStateChangeListener(
                new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        Intrinsics.checkNotNullParameter(v, "v");
                        start();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        Intrinsics.checkNotNullParameter(v, "v");
                        stop();
                    }
                }
        );
    }
}
