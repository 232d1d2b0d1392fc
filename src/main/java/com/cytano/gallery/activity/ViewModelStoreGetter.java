/*
 * Supplies the activity's ViewModelStore to ViewModelLazy on first access, so the view model lives
 * in that store and lasts as long as the store does.
 */
package com.cytano.gallery.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreGetter extends Lambda implements Function0 {

   public ViewModelStoreGetter(ComponentActivity viewModelStoreOwner) {
      super(0);
      this.activity = viewModelStoreOwner;
   }

   @Override
   public ViewModelStore invoke() {
      return activity.getViewModelStore();
   }

   final ComponentActivity activity;
}
