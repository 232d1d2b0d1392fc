/*
 * Holds the criteria that MediaQueryBuilder.queryCursor turns into a MediaStore selection: media
 * type, exact path, date bounds, bucket ids, row ids and the projection.
 */
package app.album.move;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class MediaFilter {
    /**
     * The lists start empty, and an empty list adds no clause. The getters hand out the live
     * lists, so callers fill them in place.
     */
    private List bucketIds;
    private List ids;
    /**
     * An empty path means no path filter; a non-empty path must equal the stored file path
     * exactly.
     */
    private String path = "";
    private final ArrayList projection;
    /**
     * When true, only images match; otherwise images and videos both match.
     */
    private boolean imageOnly;
    /**
     * A value of 0 or less leaves the matching date bound out of the query.
     */
    private long startDate;
    private long endDate;

    public MediaFilter() {
        List mutableListOf;
        List mutableListOf2;
        mutableListOf = new ArrayList();
        this.bucketIds = mutableListOf;
        mutableListOf2 = new ArrayList();
        this.ids = mutableListOf2;
        ArrayList arrayList = new ArrayList();
        this.projection = arrayList;
    }

    public final List getBucketIds() {
        return this.bucketIds;
    }

    public final String getPath() {
        return this.path;
    }

    public final long getStartDate() {
        return this.startDate;
    }

    public final ArrayList getProjection() {
        return this.projection;
    }

    public final boolean isImageOnly() {
        return this.imageOnly;
    }

    public final List getIds() {
        return this.ids;
    }

    public final long getEndDate() {
        return this.endDate;
    }

    public final void setPath(String path) {
        Intrinsics.checkNotNullParameter(path, "<set-?>");
        this.path = path;
    }

    public final void setStartDate(long startDate) {
        this.startDate = startDate;
    }
}
