/*
 * Permission-request callback for the picture-in-picture button; it holds the activity, and
 * invoke() returns null without acting.
 */
package com.cytano.gallery.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class PipPermissionCallback implements Function0<Unit> {
    final SimplePlayerActivity activity;

    @Override
    public Unit invoke() {
        return null;
    }

    PipPermissionCallback(SimplePlayerActivity activity) {
        this.activity = activity;
    }
}
