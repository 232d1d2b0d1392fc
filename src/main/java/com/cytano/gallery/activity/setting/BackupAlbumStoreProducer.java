/*
 * Gives the view model lazy the activity's ViewModelStore, read on each invoke, so the view model
 * lives in that store and outlives configuration changes.
 */
package com.cytano.gallery.activity.setting;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BackupAlbumStoreProducer extends Lambda implements Function0 {
   final ComponentActivity activity;

   public BackupAlbumStoreProducer(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public final ViewModelStore invoke() {
      return this.activity.getViewModelStore();
   }
}
