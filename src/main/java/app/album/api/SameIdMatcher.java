/*
 * Predicate that is true when an album's id equals the given AlbumEntry's id; GalleryViewModel
 * uses it to find the album for each configured entry.
 */
package app.album.api;

import app.config.AlbumEntry;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SameIdMatcher extends Lambda implements Function1 {
  final AlbumEntry entry;

  SameIdMatcher(AlbumEntry entry) {
    super(1);
    this.entry = entry;
  }

  public final Boolean isSameId(Album album) {
    return album.getAlbumId() == entry.getId();
  }

  public Object invoke(Object p1) {
    return isSameId((Album) p1);
  }

}
