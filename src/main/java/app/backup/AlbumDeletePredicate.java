/*
 * Removal test for stored photos. A photo matches when its album name equals the given one. Each
 * matching photo also has its file deleted from disk, and the result is true only for a match.
 */
package app.backup;

import java.io.File;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AlbumDeletePredicate extends Lambda implements Function1 {
   final String albumName;

   AlbumDeletePredicate(String albumName) {
      super(1);
      this.albumName = albumName;
   }

   public final Boolean test(PrivacyPhoto photo) {
      Intrinsics.checkNotNullParameter(photo, "it");
      // The return value depends only on the name match, not on whether File.delete succeeded.
      boolean matches = Intrinsics.areEqual(photo.getAlbumName(), this.albumName);
      if (matches) {
         (new File(photo.getPath())).delete();
      }

      return matches;
   }

   @Override
   public Object invoke(Object obj) {
      return this.test((PrivacyPhoto) obj);
   }
}
