/*
 * Singleton function that maps an AlbumEntry to its id; GalleryViewModel uses it to turn the
 * configured entries into an id list.
 */
package app.album.api;

import app.config.AlbumEntry;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IdExtractor extends Lambda implements Function1 {
  public static final IdExtractor INSTANCE = new IdExtractor();

  IdExtractor() {
    super(1);
  }

  public final Long getId(AlbumEntry entry) {
    return (entry).getId();
  }

  public Object invoke(Object p1) {
    return getId((AlbumEntry) p1);
  }

}
