/*
 * Orders Album objects by the collation keys of their names, so album lists sort by the default
 * locale's text rules instead of by raw string order.
 */
package app.photos;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import app.core.CollationUtils;

import app.album.api.Album;

public final class NameComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // A fresh Collator and two keys are built on every comparison and are not cached between
        // calls.
        CollationKey key = CollationUtils.buildSortKey(Collator.getInstance(), ((Album) o1).getAlbumsName());
        // compareValues places a null key before any non-null one.
        return ComparisonsKt.compareValues(key, CollationUtils.buildSortKey(Collator.getInstance(), ((Album) o2).getAlbumsName()));
    }
}
