/*
 * Supplies CreationExtras to the activity's lazy view model: it tries an optional producer first
 * and otherwise falls back to the activity's default extras.
 */
package com.cytano.gallery.activity.browsing;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;

public final class CreationExtrasProvider implements Function0<CreationExtras> {
    final Function0 extrasProducer;
    final ComponentActivity activity;

    public CreationExtrasProvider(Function0 extrasProducer, ComponentActivity activity) {
        this.extrasProducer = extrasProducer;
        this.activity = activity;
    }

    @Override
    public final CreationExtras invoke() {
        // ComicPhotoActivity passes a null producer, so in that use the default extras are always
        // returned.
        Function0 producer = extrasProducer;
        CreationExtras extras;
        if (producer != null) {
            extras = (CreationExtras) producer.invoke();
            // A producer that returns null also falls back to the defaults, so invoke never hands
            // back its null.
            if (extras != null) {
                return extras;
            }
        }
        extras = activity.getDefaultViewModelCreationExtras();
        return extras;
    }
}
