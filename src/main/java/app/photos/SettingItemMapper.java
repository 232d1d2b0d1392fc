/*
 * A one-argument function object that copies an Album's uri, mime type, id, select flag, modified
 * date, orientation, name, path and size into an UploadAlbum row, passing 1L as the first
 * constructor argument for every album.
 */
package app.photos;

import app.album.api.Album;

import com.cytano.gallery.activity.setting.UploadAlbum;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SettingItemMapper extends Lambda implements Function1 {
    public static final SettingItemMapper INSTANCE = new SettingItemMapper();

    SettingItemMapper() {
        super(1);
    }

    public final UploadAlbum toSettingItem(Album album) {
        UploadAlbum item = new UploadAlbum(1L,
                album.getUri(),
                album.getMimeType(),
                album.getAlbumId(),
                album.isSelect(),
                album.getDateModified(),
                album.getOrientation(),
                album.getAlbumsName(),
                album.getPath(),
                album.getSize());

        return item;
    }

    @Override
    public Object invoke(Object p1) {
        // The cast throws ClassCastException for anything that is not an Album.
        return toSettingItem((Album) p1);
    }
}
