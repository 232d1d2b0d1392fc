/*
 * Orders PrivacyPhotoItem objects by album name, using collation keys built from the
 * default-locale Collator, so albums sort in locale order rather than by raw character codes.
 */
package app.backup;

import com.cytano.gallery.activity.privacy.PrivacyPhotoItem;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

import app.core.CollationUtils;

import kotlin.comparisons.ComparisonsKt;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumNameComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      PrivacyPhotoItem firstItem = (PrivacyPhotoItem)first;
      Collator collator = Collator.getInstance();
      Intrinsics.checkNotNullExpressionValue(collator, "getInstance(...)");
      CollationKey firstKey = CollationUtils.buildSortKey(collator, firstItem.getAlbumName());
      PrivacyPhotoItem secondItem = (PrivacyPhotoItem)second;
      collator = Collator.getInstance();
      Intrinsics.checkNotNullExpressionValue(collator, "getInstance(...)");
      // A fresh Collator is fetched for each side. compareValues places a null key before any
      // non-null key and otherwise uses CollationKey ordering.
      return ComparisonsKt.compareValues(firstKey, CollationUtils.buildSortKey(collator, secondItem.getAlbumName()));
   }
}
