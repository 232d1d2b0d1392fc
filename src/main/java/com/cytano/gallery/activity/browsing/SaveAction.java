/*
 * Callback for the file filter dialog: after the filter is saved, it reloads the current album's
 * photos through the activity's view model.
 */
package com.cytano.gallery.activity.browsing;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class SaveAction implements Function0 {
    final ComicPhotoActivity activity;

    SaveAction(ComicPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        save();
        return Unit.INSTANCE;
    }

    public final void save() {
        ComicPhotoActivity.viewModelOf(activity).loadPhotos(activity.getAlbumId());
    }
}
