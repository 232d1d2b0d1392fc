/*
 * A Kotlin property reference to MediaFile.isFlagged, used by AlbumSectionAdapter as a stream
 * filter that counts flagged items.
 */
package app.album;

import app.album.api.MediaFile;

import kotlin.jvm.internal.PropertyReference1Impl;

final class SelectedProperty extends PropertyReference1Impl {
    public static final app.album.SelectedProperty INSTANCE = new app.album.SelectedProperty();

    SelectedProperty() {
        super(MediaFile.class, "isFlagged", "isFlagged()Z", 0);
    }

    @Override
    public Object get(Object $this) {
        return ((MediaFile) $this).isFlagged();
    }
}
