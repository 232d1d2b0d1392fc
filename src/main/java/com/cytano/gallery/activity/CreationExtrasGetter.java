/*
 * Supplies the CreationExtras that ViewModelLazy uses. It returns the given producer's result when
 * a producer exists and gives a non-null value, and otherwise the activity's default extras.
 * ExcludeAlbumActivity passes no producer, so it always gets the defaults.
 */
package com.cytano.gallery.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class CreationExtrasGetter extends Lambda implements Function0 {

   public CreationExtrasGetter(Function0 function0, ComponentActivity activity) {
      super(0);
      extrasProducer = function0;
      this.activity = activity;
   }

   @Override
   public CreationExtras invoke() {
      CreationExtras creationExtras;
      if (extrasProducer != null) {
         creationExtras = (CreationExtras) extrasProducer.invoke();
         if (creationExtras != null) {
            return creationExtras;
         }
      }
      // Reached when there is no producer or when the producer returned null.
      creationExtras = activity.getDefaultViewModelCreationExtras();

      return creationExtras;
   }

   final Function0 extrasProducer;
   final ComponentActivity activity;
}
