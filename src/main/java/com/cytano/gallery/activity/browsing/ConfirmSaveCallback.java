/*
 * Callback given to the album sort dialog: when the dialog reports its Boolean result, it reloads
 * the current album's photos through the activity's view model.
 */
package com.cytano.gallery.activity.browsing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class ConfirmSaveCallback implements Function1 {
    final ComicPhotoActivity activity;

    ConfirmSaveCallback(ComicPhotoActivity activity) {
        this.activity = activity;
    }

    /**
     * The album is reloaded whether confirm is true or false.
     */
    public final void onResult(boolean confirm) {
        ComicPhotoActivity.viewModelOf(activity).loadPhotos(activity.getAlbumId());
    }

    @Override
    public Object invoke(Object confirm) {
        // The argument is cast to Boolean and unboxed, so it must be a non-null Boolean.
        onResult((Boolean) confirm);
        return Unit.INSTANCE;
    }
}
