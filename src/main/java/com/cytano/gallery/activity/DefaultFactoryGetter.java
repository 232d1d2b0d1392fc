/*
 * Lazily supplies the activity's default ViewModelProvider.Factory to ViewModelLazy; it is read
 * only when the view model is first requested.
 */
package com.cytano.gallery.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class DefaultFactoryGetter extends Lambda implements Function0 {

   public DefaultFactoryGetter(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public ViewModelProvider.Factory invoke() {
      return activity.getDefaultViewModelProviderFactory();
   }

   final ComponentActivity activity;
}
