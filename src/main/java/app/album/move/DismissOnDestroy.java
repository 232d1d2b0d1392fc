/*
 * Lifecycle observer that runs a supplied dismiss action when the observed owner is destroyed. It
 * fires only after being added to that owner's Lifecycle.
 */
package app.album.move;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class DismissOnDestroy implements LifecycleObserver {
    private final Function0 dismissCallback;

    public DismissOnDestroy(Function0 dismiss) {
        Intrinsics.checkNotNullParameter(dismiss, "dismiss");
        this.dismissCallback = dismiss;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        this.dismissCallback.invoke();
    }
}
