/*
 * Removal test that matches a stored photo whose path equals the given path exactly. It deletes no
 * file, so only the record is dropped.
 */
package app.backup;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PathMatchPredicate extends Lambda implements Function1 {
   final String path;

   PathMatchPredicate(String path) {
      super(1);
      this.path = path;
   }

   public final Boolean test(PrivacyPhoto photo) {
      Intrinsics.checkNotNullParameter(photo, "obj");
      return Intrinsics.areEqual(photo.getPath(), this.path);
   }

   @Override
   public Object invoke(Object obj) {
      return this.test((PrivacyPhoto) obj);
   }
}
