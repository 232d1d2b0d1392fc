package com.cytano.gallery.activity;

import app.config.AlbumEntry;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class SelectionItemMapper extends Lambda implements Function1 {
   public static final SelectionItemMapper INSTANCE = new SelectionItemMapper();

   SelectionItemMapper() {
      super(1);
   }

   /**
    * The album id becomes the entry's first field, paired with its path. The flag
    * is always false.
    */
   public final AlbumEntry toEntry(PickerAlbum picker) {
      return new AlbumEntry(picker.getAlbumId(), picker.getPath(), false);
   }

   @Override
   public Object invoke(Object item) {
      return toEntry((PickerAlbum) item);
   }
}
