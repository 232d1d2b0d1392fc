/*
 * Lists the albums that PhotoListViewModel provides, one per row, each with a thumbnail, a name, a
 * path and a switch, and posts a refresh event when the user leaves if any switch was toggled.
 * onCreate builds the toolbar, the empty view, the adapter, a Glide preloader and a recycler
 * listener, then observes the view model's photos and calls loadPhotos. Each emitted list goes
 * into the adapter through submitList. The adapter's callback sets refreshOnBack, which
 * onSaveInstanceState stores and onCreate restores. onBackPressed, reached by the back key or the
 * toolbar home button, posts on "refreh_all_event" when the flag is set.
 */
package com.cytano.gallery.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cytano.gallery.activity.RecyclerViewForEmpty;
import com.cytano.gallery.preview.R;

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import app.album.api.LocalizedActivity;
import app.album.move.MediaImageLoader;
import app.album.move.ToolbarHelper;
import app.photos.PhotoListViewModel;
import app.ui.binding.EmptyLayoutBinding;
import app.ui.binding.ExcludeAlbumLayoutBinding;
import app.ui.binding.ToolbarRecycleviewLayoutBinding;
import log.Logger;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.bumptech.glide.util.FixedPreloadSizeProvider;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackupAlbumSettingsActivity extends LocalizedActivity {
   @NotNull
   private final String tag = "ExcludeAlbumActivity";
   /**
    * The view model is created or fetched on the first getViewModel call, using this activity's
    * ViewModelStore, default factory and default extras through the three producer objects, so it
    * is scoped to that store rather than to one activity instance.
    */
   @NotNull
   private final Lazy viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PhotoListViewModel.class), new BackupAlbumStoreProducer(this), new BackupAlbumFactoryProducer(this), new BackupAlbumExtrasProducer(null, this));
   /**
    * Set to true by the adapter callback when a row's switch is toggled, and kept across
    * recreation. It is never reset, and it is read only in onBackPressed.
    */
   private boolean refreshOnBack;
   private ToolbarRecycleviewLayoutBinding binding;
   /**
    * Assigned in onCreate; getGalleryAdapter throws if it is read before that.
    */
   public BackupAlbumSettingsActivity.GalleryAdapter galleryAdapter;
   public RecyclerViewForEmpty gridView;

   private final PhotoListViewModel getViewModel() {
      return (PhotoListViewModel)this.viewModel$delegate.getValue();
   }

   // Recycler listener: releases the Glide requests of a recycled holder's views
   private static final void loadHolderImages(BackupAlbumSettingsActivity activity, RecyclerView.ViewHolder holder) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      Intrinsics.checkNotNullParameter(holder, "holder");
      // The cast holds because onCreateViewHolder is the only place this grid's holders are made,
      // and it makes only BackupAlbumViewHolder.
      BackupAlbumViewHolder albumHolder = (BackupAlbumViewHolder)holder;
      // A failure while clearing one view is swallowed, so recycling goes on and the remaining
      // clears in the block are skipped.
      try {
         Glide.with(activity).clear(albumHolder.getPickerImage());
         Glide.with(activity).clear(albumHolder.getRootView());
         Glide.with(activity).clear(albumHolder.getCloseSwitch());
      } catch (Exception ignored) {
      }
   }

   /**
    * The throw call does not return, so the null return after it is never reached; callers always
    * get a set adapter or an exception.
    */
   public final BackupAlbumSettingsActivity.GalleryAdapter getGalleryAdapter() {
      BackupAlbumSettingsActivity.GalleryAdapter adapter = this.galleryAdapter;
      if (adapter != null) {
         return adapter;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("galleryAdapter");
         return null;
      }
   }

   public final RecyclerViewForEmpty getGridView() {
      RecyclerViewForEmpty view = this.gridView;
      if (view != null) {
         return view;
      } else {
         Intrinsics.throwUninitializedPropertyAccessException("gridView");
         return null;
      }
   }

   /**
    * Called with true by the adapter callback created in onCreate.
    */
   public final void setRefreshOnBack(boolean refreshOnBack) {
      this.refreshOnBack = refreshOnBack;
   }

   public final void setGalleryAdapter(@NotNull BackupAlbumSettingsActivity.GalleryAdapter adapter) {
      Intrinsics.checkNotNullParameter(adapter, "<set-?>");
      this.galleryAdapter = adapter;
   }

   public final void setGridView(@NotNull RecyclerViewForEmpty view) {
      Intrinsics.checkNotNullParameter(view, "<set-?>");
      this.gridView = view;
   }

   @Override
   public void onBackPressed() {
      // The bus key receives an empty string as its payload; the post comes before
      // super.onBackPressed finishes the activity.
      if (this.refreshOnBack) {
         LiveEventBus.get("refreh_all_event").post("");
      }

      super.onBackPressed();
   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Restoring the flag keeps a toggle made before recreation, so back still posts the refresh.
      if (savedInstanceState != null) {
         this.refreshOnBack = savedInstanceState.getBoolean("refreshOnBack", false);
      }

      // Any setup failure is logged and printed instead of crashing, which can leave the screen
      // partly built.
      try {
         ToolbarRecycleviewLayoutBinding layoutBinding = ToolbarRecycleviewLayoutBinding.inflate(this.getLayoutInflater());
         Intrinsics.checkNotNullExpressionValue(layoutBinding, "inflate(...)");
         this.binding = layoutBinding;
         if (this.binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            layoutBinding = null;
         }

         View root = layoutBinding.getRoot();
         Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
         this.setContentView(root);
         // The toolbar comes from the inflated root and becomes the support action bar, so the
         // getSupportActionBar calls below refer to it.
         Toolbar toolbar = (Toolbar)root.findViewById(R.id.my_toolbar);
         this.setSupportActionBar(toolbar);
         ActionBar actionBar = this.getSupportActionBar();
         if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
         }

         ActionBar showHomeBar = this.getSupportActionBar();
         if (showHomeBar != null) {
            showHomeBar.setDisplayShowHomeEnabled(true);
         }

         actionBar = this.getSupportActionBar();
         if (actionBar != null) {
            actionBar.setTitle(R.string.back_up_album);
         }

         ToolbarHelper.setup(this, toolbar);
         View recycleView = this.findViewById(R.id.recycle_view);
         Intrinsics.checkNotNullExpressionValue(recycleView, "findViewById(...)");
         // The cast requires the recycle_view element in the layout to be a RecyclerViewForEmpty.
         this.setGridView((RecyclerViewForEmpty)recycleView);
         // RecyclerViewForEmpty shows this view instead of the list when there are no albums. The
         // action button is hidden.
         View emptyView = EmptyLayoutBinding.inflate(this.getLayoutInflater()).getRoot();
         Intrinsics.checkNotNullExpressionValue(emptyView, "getRoot(...)");
         ((TextView)emptyView.findViewById(R.id.not_found)).setText(R.string.nothing);
         ((TextView)emptyView.findViewById(R.id.not_found_button)).setVisibility(View.GONE);
         this.getGridView().setEmptyView(emptyView);
         // The callback only raises refreshOnBack; every row toggle reaches it through the
         // function given to each holder in onCreateViewHolder.
         this.setGalleryAdapter(new BackupAlbumSettingsActivity.GalleryAdapter(this, new Function0<Unit>() {
            @Override
            public Unit invoke() {
               BackupAlbumSettingsActivity.this.setRefreshOnBack(true);
               return Unit.INSTANCE;
            }
         }));
         // The preload size is 128 dp square in pixels; at a density of 3.0 that is about 384 by
         // 384.
         int width = SizeUtils.dp2px(128.0F);
         int height = SizeUtils.dp2px(128.0F);
         FixedPreloadSizeProvider imageSize = new FixedPreloadSizeProvider(width, height);
         // The preloader keeps up to 20 items ahead of the scroll position, taking models from
         // getPreloadItems and requests from getPreloadRequestBuilder.
         RecyclerViewPreloader preloader = new RecyclerViewPreloader(this, this.getGalleryAdapter(), imageSize, 20);
         this.getGridView().addOnScrollListener(preloader);
         RecyclerViewForEmpty grid = this.getGridView();
         // A span count of 1 gives a single column, one album per row.
         GridLayoutManager layoutManager = new GridLayoutManager(this.getBaseContext(), 1);
         grid.setLayoutManager(layoutManager);
         grid.setAdapter(this.getGalleryAdapter());
         BackupAlbumSettingsActivity activity = this;
         // When a holder is recycled, its Glide requests are cleared so a late load does not land
         // in a reused row.
         this.getGridView().setRecyclerListener(holder -> loadHolderImages(activity, holder));
         // The observer is tied to this activity's lifecycle, and submitList diffs each new list
         // against the current one using UploadAlbum's diff callback.
         LiveData photos = this.getViewModel().getPhotos();
         photos.observe(this, new FunctionObserver(new Function1<List<UploadAlbum>, Unit>() {
            @Override
            public Unit invoke(List<UploadAlbum> it) {
               BackupAlbumSettingsActivity.this.getGalleryAdapter().submitList(it);
               return Unit.INSTANCE;
            }
         }));
         // The loaded albums arrive through the photos LiveData observed above, not as a return
         // value.
         this.getViewModel().loadPhotos();
      } catch (Exception e) {
         // The error goes through Logger and its stack trace to standard output.
         Logger.INSTANCE.tag("慢图浏览").error(e);
         String stackTrace = Log.getStackTraceString(e);
         System.out.println(stackTrace);
      }

   }

   @Override
   protected void onSaveInstanceState(@NotNull Bundle outState) {
      super.onSaveInstanceState(outState);
      // Same key and default as the read in onCreate.
      outState.putBoolean("refreshOnBack", this.refreshOnBack);
   }

   @Override
   public boolean onCreateOptionsMenu(@NotNull Menu menu) {
      Intrinsics.checkNotNullParameter(menu, "menu");
      // Returning true makes the inflated menu show.
      this.getMenuInflater().inflate(R.menu.toolbar_album_photo, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(@NotNull MenuItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      // The up arrow goes through onBackPressed, so the refresh event is posted on this path as
      // well.
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * An inner class so that it can use the activity's layout inflater; it serves both as the
    * list's adapter and as the preloader's model provider.
    */
   public final class GalleryAdapter extends ListAdapter<UploadAlbum, BackupAlbumViewHolder> implements ListPreloader.PreloadModelProvider<UploadAlbum> {
      @NotNull
      private final Context context;
      @NotNull
      private Function0<Unit> callback;

      public GalleryAdapter(@NotNull final Context act, @NotNull final Function0 callback) {
         // UploadAlbum's diff callback decides which rows submitList rebinds.
         super(UploadAlbum.Companion.getDiffCallback());
         Intrinsics.checkNotNullParameter(act, "act");
         Intrinsics.checkNotNullParameter(callback, "callback");
         this.context = act;
         this.callback = callback;
      }

      @Override
      public void onBindViewHolder(BackupAlbumViewHolder holder, int position) {
         // All binding is done in bindHolder.
         this.bindHolder(holder, position);
      }

      @NotNull
      public final Function0<Unit> getCallback() {
         return this.callback;
      }

      @NotNull
      public RequestBuilder buildThumbnailRequest(@NotNull final UploadAlbum mediaInfo) {
         Intrinsics.checkNotNullParameter(mediaInfo, "mediaInfo");
         // The request is built from the album's uri, mime type, size and item count; only the
         // preloader calls this.
         return MediaImageLoader.instance.buildImageRequest(this.context, mediaInfo.getUri(), mediaInfo.getMimeType(), mediaInfo.getSize(), mediaInfo.getItemCount());
      }

      public void bindHolder(@NotNull BackupAlbumViewHolder holder, int position) {
         Intrinsics.checkNotNullParameter(holder, "holder");
         UploadAlbum image = (UploadAlbum)this.getItem(position);
         Intrinsics.checkNotNullExpressionValue(image, "getItem(...)");
         UploadAlbum bind = image;
         // The switch state comes from the album's isSelected, and the row's root view carries the
         // album as its tag.
         holder.getCloseSwitch().setChecked(bind.isSelected());
         holder.getRootView().setTag(bind);
         holder.getAddress().setText((CharSequence)bind.getAlbumName());
         holder.getSize().setText((CharSequence)bind.getPath());
         // The signature combines mime type, size and item count, so a change in any of them gives
         // a different Glide cache key and a fresh thumbnail.
         MediaStoreSignature key = new MediaStoreSignature(bind.getMimeType(), bind.getSize(), bind.getItemCount());
         MediaImageLoader.instance.loadMedia(this.context, bind.getMimeType(), key, bind.getUri(), holder.getPickerImage(), bind.getDuration());
      }

      @NotNull
      @Override
      public BackupAlbumViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
         Intrinsics.checkNotNullParameter(viewGroup, "parent");
         ExcludeAlbumLayoutBinding binding = ExcludeAlbumLayoutBinding.inflate(BackupAlbumSettingsActivity.this.getLayoutInflater());
         Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
         ConstraintLayout itemLayout = binding.getRoot();
         Intrinsics.checkNotNullExpressionValue(itemLayout, "getRoot(...)");
         // The holder's function ignores which album it receives and just fires the adapter
         // callback; the adapter itself is also passed to the holder.
         return new BackupAlbumViewHolder(itemLayout, new Function1<UploadAlbum, Unit>() {
            @Override
            public Unit invoke(@NotNull UploadAlbum it) {
               Intrinsics.checkNotNullParameter(it, "it");
               GalleryAdapter.this.getCallback().invoke();
               return Unit.INSTANCE;
            }
         }, this);
      }

      @NotNull
      @Override
      public List<UploadAlbum> getPreloadItems(int position) {
         // The preloader asks per position, and each position maps to exactly one album in the
         // current list.
         UploadAlbum item = (UploadAlbum)this.getCurrentList().get(position);
         Intrinsics.checkNotNull(item);
         return CollectionsKt.listOf(new UploadAlbum[]{item});
      }

      @Override
      public RequestBuilder<?> getPreloadRequestBuilder(@NotNull UploadAlbum item) {
         // Preloading uses the same request builder as buildThumbnailRequest.
         return this.buildThumbnailRequest(item);
      }
   }
}
