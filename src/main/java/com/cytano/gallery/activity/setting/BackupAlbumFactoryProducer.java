/*
 * Hands the activity's default ViewModelProvider.Factory to the view model lazy; the factory is
 * read when invoke is called, not when this object is built.
 */
package com.cytano.gallery.activity.setting;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BackupAlbumFactoryProducer extends Lambda implements Function0 {
   final ComponentActivity activity;

   public BackupAlbumFactoryProducer(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public final ViewModelProvider.Factory invoke() {
      return this.activity.getDefaultViewModelProviderFactory();
   }
}
