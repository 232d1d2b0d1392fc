/*
 * Supplies the activity's ViewModelStore to the lazy view model, so the model is kept in, and
 * reused from, that store.
 */
package com.cytano.gallery.activity.browsing;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

public final class ViewModelStoreProvider implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        return activity.getViewModelStore();
    }
}
