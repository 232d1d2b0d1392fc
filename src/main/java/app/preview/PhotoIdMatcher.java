/*
 * Stream predicate for ImageItemHolder.bind: matches a Photo whose numeric id equals the string
 * id, parsing that string with Long.parseLong on every call.
 */
package app.preview;

import app.album.api.Photo;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class PhotoIdMatcher extends Lambda implements Function1 {
    final String photoId;

    PhotoIdMatcher(String photoId) {
        super(1);
        this.photoId = photoId;
    }

    public final Boolean matchesId(Photo photo) {
        return photo.getId() == Long.parseLong(this.photoId);
    }

    @Override
    public Object invoke(Object object) {
        return matchesId((Photo) object);
    }
}
