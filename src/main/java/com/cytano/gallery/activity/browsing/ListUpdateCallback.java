/*
 * Receives each photo list emitted by the view model's LiveData and submits it to the adapter,
 * which diffs it against the current list.
 */
package com.cytano.gallery.activity.browsing;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class ListUpdateCallback implements Function1 {
    final ComicPhotoActivity.PhotoAdapter adapter;

    ListUpdateCallback(ComicPhotoActivity.PhotoAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onListUpdated(List listUpdate) {
        // submitList computes the differences with Photo's item callback before updating the rows.
        adapter.submitList(listUpdate);
    }

    @Override
    public Object invoke(Object listUpdate) {
        onListUpdated((List) listUpdate);
        return Unit.INSTANCE;
    }
}
