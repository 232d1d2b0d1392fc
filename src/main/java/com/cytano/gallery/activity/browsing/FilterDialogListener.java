/*
 * Handles the choice made in ComicPhotoActivity's options dialog. Index 0 opens the album sort
 * dialog and index 1 opens the file filter dialog, both with the photo config from AppConfig, and
 * their callbacks reload the album.
 */
package com.cytano.gallery.activity.browsing;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.cytano.gallery.MyApplication;

import app.album.move.ActivityStarterKt;
import app.config.AppConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class FilterDialogListener implements Function3 {
    final ComicPhotoActivity context;
    final ComicPhotoActivity activity;

    FilterDialogListener(ComicPhotoActivity context, ComicPhotoActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Indices other than 0 and 1 are ignored; in the shown call, context and activity are the same
     * activity.
     */
    public final void onOptionSelected(MaterialDialog dialog, int index, CharSequence text) {
        if (index == 0) {
            ConfirmSaveCallback callback = new ConfirmSaveCallback(activity);
            // Looks up the album's display name by id in the application-wide map, and uses ""
            // when the id has no entry.
            String all = MyApplication.getApp().getAlbumNames().getOrDefault(activity.getAlbumId(), "");
            ActivityStarterKt.showAlbumSortDialog(context, ModalDialog.INSTANCE, AppConfig.INSTANCE.getConfig().getPhotoConfig(), all, callback);
        } else if (index == 1) {
            SaveAction callback = new SaveAction(activity);
            ActivityStarterKt.showFileFilterDialog(context, AppConfig.INSTANCE.getConfig().getPhotoConfig(), callback);
        }
    }

    @Override
    public Object invoke(Object dialog, Object index, Object text) {
        // Adapts the dialog's untyped three-argument callback; index arrives boxed and is
        // converted to an int.
        onOptionSelected((MaterialDialog) dialog, ((Number) index).intValue(), (CharSequence) text);
        return Unit.INSTANCE;
    }
}
