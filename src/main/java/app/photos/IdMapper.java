/*
 * A one-argument function object that maps a Photo to its album id, which PhotoListViewModel uses
 * as the grouping key when it builds album summaries.
 */
package app.photos;

import app.album.api.Photo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IdMapper extends Lambda implements Function1 {
    public static final IdMapper INSTANCE = new IdMapper();

    IdMapper() {
        super(1);
    }

    public final Long getId(Photo p1) {
        return p1.getAlbumId();
    }

    @Override
    public Object invoke(Object p1) {
        return getId((Photo) p1);
    }
}
