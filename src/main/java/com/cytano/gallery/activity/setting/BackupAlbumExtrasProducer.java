/*
 * Supplies the creation extras to the view model lazy in BackupAlbumSettingsActivity, as a
 * zero-argument function that is called when the view model is first resolved. The activity passes
 * null as the outer producer, so in that use it always falls through to the activity's default
 * extras.
 */
package com.cytano.gallery.activity.setting;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BackupAlbumExtrasProducer extends Lambda implements Function0 {
   final Function0 extrasProducer;
   final ComponentActivity activity;

   public BackupAlbumExtrasProducer(Function0 extrasProducer, ComponentActivity activity) {
      // Arity 0 matches Function0, since invoke takes no arguments.
      super(0);
      this.extrasProducer = extrasProducer;
      this.activity = activity;
   }

   // Uses the given producer's extras if any, else the activity's defaults
   @Override
   public final CreationExtras invoke() {
      Function0 producer = this.extrasProducer;
      CreationExtras extras;
      if (producer != null) {
         extras = (CreationExtras)producer.invoke();
         if (extras != null) {
            return extras;
         }
      }
      // Reached when there is no outer producer or when it returned null.
      extras = this.activity.getDefaultViewModelCreationExtras();
      return extras;
   }
}
