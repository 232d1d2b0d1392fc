/*
 * Exposes a LifecycleRegistry that mirrors the wrapped lifecycle but is held at CREATED unless
 * start has been called. Its observers therefore see STARTED or RESUMED only between start and
 * stop.
 */
package app.observe;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/** A lifecycle that follows the wrapped one while started, and stays at CREATED at most while stopped. */
public class LifecycleWrapper implements LifecycleOwner {
    private final Lifecycle wrapped;
    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private boolean started;

    public LifecycleWrapper(Lifecycle lifecycle) {
        wrapped = lifecycle;
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> update());
    }

    public void start() { started = true; update(); }

    public void stop() { started = false; update(); }

    private void update() {
        Lifecycle.State outer = wrapped.getCurrentState();
        // For example, an outer RESUMED while not started gives CREATED. An outer CREATED or
        // DESTROYED passes through unchanged.
        Lifecycle.State state = started || !outer.isAtLeast(Lifecycle.State.STARTED) ? outer : Lifecycle.State.CREATED;
        // Once the registry reaches DESTROYED, it is never moved again.
        if (registry.getCurrentState() != Lifecycle.State.DESTROYED) registry.setCurrentState(state);
    }

    @Override public Lifecycle getLifecycle() { return registry; }
}
