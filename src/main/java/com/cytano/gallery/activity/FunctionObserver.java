/*
 * Adapts a Kotlin one-argument function into a LiveData Observer, handing each emitted value
 * straight to that function.
 */
package com.cytano.gallery.activity;

import androidx.lifecycle.Observer;

import kotlin.Function;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class FunctionObserver implements Observer, FunctionAdapter {
   private final Function1 function;

   FunctionObserver(Function1 function) {
      Intrinsics.checkNotNullParameter(function, "function");
      this.function = function;
   }

   public final Function getFunctionDelegate() {
      return this.function;
   }

   /**
    * Two adapters are equal when they wrap equal functions, so LiveData treats two observers built
    * around the same function as one observer. hashCode follows the wrapped function to stay
    * consistent with this.
    */
   public final boolean equals(Object other) {
      boolean result;
      if (other instanceof Observer && other instanceof FunctionAdapter) {
         result = Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter)other).getFunctionDelegate());
      } else {
         result = false;
      }

      return result;
   }

   public final int hashCode() {
      return this.getFunctionDelegate().hashCode();
   }

   public final void onChanged(Object value) {
      this.function.invoke(value);
   }
}
