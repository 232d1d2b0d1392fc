/*
 * Predicate that is true when a photo's album id is in the given list; GalleryViewModel uses it to
 * filter photos by the configured album ids.
 */
package app.album.api;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class InListMatcher extends Lambda implements Function1 {
  final List ids;

  InListMatcher(List ids) {
    super(1);
    this.ids = ids;
  }

  public final Boolean isInList(Photo photo) {
    return ids.contains(photo.getAlbumId());
  }

  public Object invoke(Object p1) {
    return isInList((Photo) p1);
  }

}
