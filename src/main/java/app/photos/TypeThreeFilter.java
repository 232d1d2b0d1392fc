/*
 * A one-argument predicate that is true only for photos whose media type equals 3, counted per
 * album separately from the type 1 photos.
 */
package app.photos;

import app.album.api.Photo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class TypeThreeFilter extends Lambda implements Function1 {
    public static final TypeThreeFilter INSTANCE = new TypeThreeFilter();

    TypeThreeFilter() {
        super(1);
    }

    public final Boolean isTypeThree(Photo p1) {
        return p1.getMediaType() == 3;
    }

    @Override
    public Object invoke(Object p1) {
        return isTypeThree((Photo) p1);
    }
}
