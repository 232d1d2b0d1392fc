/*
 * A one-argument predicate that is true only for photos whose media type equals 1;
 * PhotoListViewModel counts these per album.
 */
package app.photos;

import app.album.api.Photo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class TypeOneFilter extends Lambda implements Function1 {
    public static final TypeOneFilter INSTANCE = new TypeOneFilter();

    TypeOneFilter() {
        super(1);
    }

    public final Boolean isTypeOne(Photo p1) {
        return p1.getMediaType() == 1;
    }

    @Override
    public Object invoke(Object p1) {
        return isTypeOne((Photo) p1);
    }
}
