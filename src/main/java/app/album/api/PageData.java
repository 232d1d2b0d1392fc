/*
 * Pairs an int total with a list of entries for one page of results; the list must not be null.
 */
package app.album.api;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PageData {
    private int total;
    private List datas;

    public PageData(int total, List datas) {
        Intrinsics.checkNotNullParameter(datas, "datas");
        this.total = total;
        this.datas = datas;
    }

    public final List getDatas() {
        return this.datas;
    }

    public final int getTotal() {
        return this.total;
    }
}
