package app.backup;

import java.io.File;
import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Matches records whose path is in selected, compared with equals, and deletes the matching file
 * during the test.
 */
final class SelectedDeletePredicate extends Lambda implements Function1 {
   final List selected;

   SelectedDeletePredicate(List selected) {
      super(1);
      this.selected = selected;
   }

   public final Boolean test(PrivacyPhoto photo) {
      Intrinsics.checkNotNullParameter(photo, "it");
      boolean contains = this.selected.contains(photo.getPath());
      if (contains) {
         (new File(photo.getPath())).delete();
      }

      return contains;
   }

   @Override
   public Object invoke(Object obj) {
      return this.test((PrivacyPhoto) obj);
   }
}
