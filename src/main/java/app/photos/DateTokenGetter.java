/*
 * Wraps Photo's dateToken getter as a Kotlin one-argument property reference, which
 * PhotoListViewModel uses to pick each album's photo with the largest token.
 */
package app.photos;

import app.album.api.Photo;

import kotlin.jvm.internal.PropertyReference1Impl;

final class DateTokenGetter extends PropertyReference1Impl {
    public static final DateTokenGetter INSTANCE = new DateTokenGetter();

    DateTokenGetter() {
        super(Photo.class, "dateToken", "getDateToken()J", 0);
    }

    @Override
    public Object get(Object p1) {
        // The cast throws ClassCastException for anything that is not a Photo, and the long token
        // comes back boxed.
        return ((Photo) p1).getDateToken();
    }
}
