/*
 * Turns a Long media row id into its String form so MediaQueryBuilder can pass ids as selection
 * arguments.
 */
package app.album.move;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class IdMapper extends Lambda implements Function1 {
    public static final IdMapper instance = new IdMapper();

    IdMapper() {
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
