/*
 * Stateless shared predicate for stream filtering that keeps a resource only when its reported
 * length is above zero, so zero-length entries are dropped.
 */
package app.transfer;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class PositiveSizeFilter extends Lambda<Boolean> implements Function1<DavResource, Boolean> {
    public static final PositiveSizeFilter INSTANCE = new PositiveSizeFilter();

    private PositiveSizeFilter() {
        super(1);
    }

    public final Boolean isLargerThanZero(DavResource davResource) {
        return davResource.getLength() > 0;
    }

    @Override
    public Boolean invoke(DavResource davResource) {
        return isLargerThanZero(davResource);
    }
}
