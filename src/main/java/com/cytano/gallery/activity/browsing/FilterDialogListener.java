package com.cytano.gallery.activity.browsing;

import h3.c_2;

import app.album.move.PhotoUtilsKt;
import app.data.AlbumQueries;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Handles picks from the comic operation dialog. ComicPhotoActivity passes the same instance as
 * both context and activity.
 */
final class FilterDialogListener implements Function3 {
    final ComicPhotoActivity context;
    final ComicPhotoActivity activity;

    FilterDialogListener(ComicPhotoActivity context, ComicPhotoActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Index 0 opens the photo operation for the queried album, and index 1 opens the album
     * operation. Both callbacks reload the grid, and any other index does nothing.
     */
    public final void onOptionSelected(c_2 dialog, int index, CharSequence text) {
        if (index == 0) {
            ConfirmSaveCallback callback = new ConfirmSaveCallback(activity);
            Object all = AlbumQueries.INSTANCE.queryAlbum(activity.getAlbumId());
            PhotoUtilsKt.showPhotoOperation(context, null, null, all, callback, 6, null);
        } else if (index == 1) {
            SaveAction callback = new SaveAction(activity);
            PhotoUtilsKt.showAlbumOperation(context, null, callback, 2, null);
        }
    }

    @Override
    public Object invoke(Object dialog, Object index, Object text) {
        // The index arrives boxed, so it is unboxed through Number.
        onOptionSelected((c_2) dialog, ((Number) index).intValue(), (CharSequence) text);
        return Unit.INSTANCE;
    }
}
