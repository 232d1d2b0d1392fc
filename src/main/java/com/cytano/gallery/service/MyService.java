/*
 * Lifecycle-aware service that attaches a PlaybackLifecycleObserver so the observer follows the
 * service's lifecycle events.
 */
package com.cytano.gallery.service;

import androidx.lifecycle.LifecycleService;

import app.player.PlaybackLifecycleObserver;

public class MyService extends LifecycleService {
    private final PlaybackLifecycleObserver observer = new PlaybackLifecycleObserver();

    public MyService() {
        super();
        // Adding the observer in the constructor attaches it before onCreate runs.
        getLifecycle().addObserver(observer);
    }


}
