/*
 * Wraps a Kotlin one-argument function as a LiveData Observer, passing each changed value to the
 * function. equals and hashCode come from the wrapped function, so two wrappers around one
 * function instance count as the same observer. BackupAlbumSettingsActivity uses it to feed the
 * album list into its adapter.
 */
package com.cytano.gallery.activity.setting;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FunctionObserver implements Observer, FunctionAdapter {
   @NotNull
   private final Function1 function;

   FunctionObserver(@NotNull Function1 function) {
      Intrinsics.checkNotNullParameter(function, "function");
      this.function = function;
   }

   @Override
   public final void onChanged(Object p0) {
      // The function's return value, Unit in the activity's use, is discarded.
      function.invoke(p0);
   }

   @NotNull
   @Override
   public final Function getFunctionDelegate() {
      return (Function)function;
   }

   @Override
   public final boolean equals(@Nullable Object other) {
      boolean result;
      // The other object must be both an Observer and a FunctionAdapter; two wrappers of different
      // lambda objects are unequal unless those lambdas compare equal.
      if (other instanceof Observer && other instanceof FunctionAdapter) {
         result = Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return getFunctionDelegate().hashCode();
   }
}
