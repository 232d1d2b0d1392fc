/*
 * Holds the views of one row in the album list and routes its taps. The adapter stores the row's
 * PickerAlbum as the item view's tag when it binds the row. Every click handler reads the album
 * back from that tag, so a tap before the first bind, or on a row with any other tag, does
 * nothing. Tapping the switch passes the album to the onClick function, which in
 * ExcludeAlbumActivity removes it from the list. Tapping the image, the name or the path opens
 * PhotoListActivity for that album.
 */
package com.cytano.gallery.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytano.gallery.activity.photodetail.PhotoListActivity;
import com.cytano.gallery.preview.R;

import app.album.move.AlbumHelper;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumItemViewHolder extends RecyclerView.ViewHolder {
   /**
    * Kept as its own field next to the superclass one, because its tag is the only place the
    * handlers find the bound album.
    */
   private final View itemView;
   private final ImageView pickerImage;
   private final TextView addrView;
   private final TextView sizeView;
   private final SwitchCompat closeSwitch;

   public AlbumItemViewHolder(View view, Function1 onClick, ExcludeAlbumActivity.GalleryAdapter galleryAdapter) {
      super(view);
      Intrinsics.checkNotNullParameter(view, "view");
      Intrinsics.checkNotNullParameter(onClick, "onClick");
      Intrinsics.checkNotNullParameter(galleryAdapter, "galleryAdapter");
      this.itemView = view;
      View imageFound = view.findViewById(R.id.picker_image);
      Intrinsics.checkNotNullExpressionValue(imageFound, "findViewById(...)");
      this.pickerImage = (ImageView)imageFound;
      View addrFound = view.findViewById(R.id.addr);
      Intrinsics.checkNotNullExpressionValue(addrFound, "findViewById(...)");
      this.addrView = (TextView)addrFound;
      View sizeFound = view.findViewById(R.id.size);
      Intrinsics.checkNotNullExpressionValue(sizeFound, "findViewById(...)");
      this.sizeView = (TextView)sizeFound;
      View closeFound = view.findViewById(R.id.close);
      Intrinsics.checkNotNullExpressionValue(closeFound, "findViewById(...)");
      this.closeSwitch = (SwitchCompat)closeFound;
      // Runs once, when the holder is built, not on each tap; taps get their tick from AlbumHelper
      // in onCloseClick.
      this.closeSwitch.performHapticFeedback(0, 2);
      // The listeners are attached once per holder and look up the album at tap time, so they stay
      // correct when the holder is rebound to another album.
      this.closeSwitch.setOnClickListener((v) -> onCloseClick(this, onClick, v));
      this.pickerImage.setOnClickListener((v) -> onPickerClick(this, view, galleryAdapter, v));
      this.addrView.setOnClickListener((v) -> onAddrClick(this, view, galleryAdapter, v));
      this.sizeView.setOnClickListener((v) -> onSizeClick(this, view, galleryAdapter, v));
   }

   /**
    * The callback runs first and the haptic tick only after it returns. If the tag holds no
    * PickerAlbum, neither happens, and a callback that throws also skips the tick.
    */
   private static final void onCloseClick(AlbumItemViewHolder this$0, Function1 $onClick, View view) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      Intrinsics.checkNotNullParameter($onClick, "$onClick");
      Object tag = this$0.itemView.getTag();
      PickerAlbum album;
      if (tag instanceof PickerAlbum) {
         album = (PickerAlbum)tag;
      } else {
         album = null;
      }

      if (album == null) {
      } else {
         $onClick.invoke(album);
         AlbumHelper.INSTANCE.performHapticTick(view);
      }
   }

   /**
    * The three tap handlers for the image, name and path do the same thing: they ignore the
    * clicked view and open the album with the row view captured at construction.
    */
   private static final void onPickerClick(AlbumItemViewHolder this$0, View $view, ExcludeAlbumActivity.GalleryAdapter $galleryAdapter, View view) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      Intrinsics.checkNotNullParameter($view, "$view");
      Intrinsics.checkNotNullParameter($galleryAdapter, "$galleryAdapter");
      this$0.openAlbum($view, $galleryAdapter);
   }

   private static final void onAddrClick(AlbumItemViewHolder this$0, View $view, ExcludeAlbumActivity.GalleryAdapter $galleryAdapter, View view) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      Intrinsics.checkNotNullParameter($view, "$view");
      Intrinsics.checkNotNullParameter($galleryAdapter, "$galleryAdapter");
      this$0.openAlbum($view, $galleryAdapter);
   }

   private static final void onSizeClick(AlbumItemViewHolder this$0, View $view, ExcludeAlbumActivity.GalleryAdapter $galleryAdapter, View view) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      Intrinsics.checkNotNullParameter($view, "$view");
      Intrinsics.checkNotNullParameter($galleryAdapter, "$galleryAdapter");
      this$0.openAlbum($view, $galleryAdapter);
   }

   /**
    * The intent is built with the row view's context but started through the adapter's context. In
    * ExcludeAlbumActivity that context is the activity itself, so no new-task flag is needed.
    */
   private final void openAlbum(View view, ExcludeAlbumActivity.GalleryAdapter galleryAdapter) {
      Object tag = this.itemView.getTag();
      PickerAlbum album;
      if (tag instanceof PickerAlbum) {
         album = (PickerAlbum)tag;
      } else {
         album = null;
      }

      if (album == null) {
      } else {
         PickerAlbum mediaInfo = album;
         Intent intent1 = new Intent(view.getContext(), PhotoListActivity.class);
         // The same album id that SelectionItemMapper stores as the entry's first field.
         intent1.putExtra("albumId", mediaInfo.getAlbumId());
         // The two extra keys are the contract with the receiving activity, so renaming either one
         // here changes what it receives.
         intent1.putExtra("albumName", mediaInfo.getAlbumName());
         galleryAdapter.getContext().startActivity(intent1);
      }
   }

   /**
    * These getters let the adapter fill the row in bindItem and let the activity's recycler
    * listener cancel Glide loads on these same views.
    */
   public final TextView getAddrView() {
      return this.addrView;
   }

   public final SwitchCompat getCloseSwitch() {
      return this.closeSwitch;
   }

   public final ImageView getPickerImage() {
      return this.pickerImage;
   }

   public final TextView getSizeView() {
      return this.sizeView;
   }

   public final View getItemView() {
      return this.itemView;
   }
}
