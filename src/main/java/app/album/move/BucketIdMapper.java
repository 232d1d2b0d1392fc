/*
 * Turns a Long bucket id into its String form so MediaQueryBuilder can pass bucket ids as
 * selection arguments.
 */
package app.album.move;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class BucketIdMapper extends Lambda implements Function1 {
    public static final BucketIdMapper instance = new BucketIdMapper();

    BucketIdMapper() {
        super(1);
    }

    public final String toStringValue(Long p0) {
        // A null id becomes the text "null".
        return String.valueOf(p0);
    }

    @Override
    public Object invoke(Object obj) {
        return toStringValue((Long) obj);
    }
}
