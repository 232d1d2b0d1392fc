/*
 * Lists albums from GalleryViewModel and, on leaving, stores whichever albums remain in the list
 * as the excluded albums. onCreate wires a one-column RecyclerViewForEmpty to GalleryAdapter, adds
 * Glide thumbnail preloading and observes the view model's results; each emitted list replaces the
 * adapter's list. Turning a row's switch removes that album from the adapter list and sets
 * excludeChanged. Nothing is saved per tap. Leaving through back or the toolbar's up button saves
 * the remaining list and returns excludeChanged in the result intent.
 */
package com.cytano.gallery.activity;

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
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.bumptech.glide.util.FixedPreloadSizeProvider;
import com.blankj.utilcode.util.SizeUtils;
import com.cytano.gallery.preview.R;

import app.album.api.GalleryViewModel;
import app.album.api.LocalizedActivity;
import app.album.move.MediaImageLoader;
import app.album.move.ToolbarHelper;
import app.config.AlbumConfig;
import app.config.AlbumEntry;
import app.config.AppConfig;
import app.event.LiveEventPoster;
import app.ui.binding.EmptyLayoutBinding;
import app.ui.binding.ExcludeAlbumLayoutBinding;
import app.ui.binding.ToolbarRecycleviewLayoutBinding;

import log.Logger;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Lazy;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class ExcludeAlbumActivity extends LocalizedActivity {
   /**
    * The log tag RemoveItemCallback reads through static_getTag.
    */
   private final String tag;
   /**
    * The view model is not built until getViewModel first reads this lazy, which happens in
    * onCreate.
    */
   private final Lazy<GalleryViewModel> viewModel$delegate;
   /**
    * The two public fields are assigned in onCreate; their getters throw if they are read before
    * then.
    */
   public RecyclerViewForEmpty gridView;
   public GalleryAdapter galleryAdapter;
   /**
    * Becomes true after any removal tap, even one whose album was not found in the list, and is
    * never reset to false within this activity.
    */
   private boolean excludeChanged;
   private ToolbarRecycleviewLayoutBinding binding;

   public ExcludeAlbumActivity() {
      this.tag = "ExcludeAlbumActivity";
      // The three getters only defer lookups of the store, factory and extras, so it is safe to
      // build them before the activity is attached.
      viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(GalleryViewModel.class), new ViewModelStoreGetter(this), new DefaultFactoryGetter(this), new CreationExtrasGetter(null, this));
   }

   public static final String static_getTag(ExcludeAlbumActivity activity) {
      return activity.tag;
   }

   private final GalleryViewModel getViewModel() {
      return (GalleryViewModel)viewModel$delegate.getValue();
   }

   // Cancels pending image loads for the views of a recycled holder.
   private static final void clearRecycledImages(ExcludeAlbumActivity this$0, RecyclerView.ViewHolder holder) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      Intrinsics.checkNotNullParameter(holder, "holder");
      AlbumItemViewHolder albH = (AlbumItemViewHolder) holder;

      // Glide.with fails for an activity that is already destroyed, so errors are swallowed here
      // so that recycling late in the lifecycle doesn't crash.
      try {
         RequestManager requestManager = Glide.with(this$0);
         requestManager.clear(albH.getPickerImage());
         requestManager = Glide.with(this$0);
         requestManager.clear(albH.getItemView());
         requestManager = Glide.with(this$0);
         requestManager.clear(albH.getCloseSwitch());
      } catch (Exception ignored) {
      }

   }

   // Stores the albums still listed as the excluded albums and saves the config.
   private final void applyExclusions() {
      AppConfig appConfig = AppConfig.INSTANCE;
      AlbumConfig albumConfig = appConfig.getConfig().getAlbumConfig();
      Collection currentList = this.getGalleryAdapter().getCurrentList();
      Intrinsics.checkNotNullExpressionValue(currentList, "getCurrentList(...)");
      Stream stream = currentList.stream();
      SelectionItemMapper mapper = SelectionItemMapper.INSTANCE;
      // Each PickerAlbum becomes AlbumEntry(albumId, path, false) through SelectionItemMapper. An
      // empty list stores an empty exclusion list.
      Object excluded = stream.map((item) -> mapToItem(mapper, item)).collect(Collectors.toList());
      Intrinsics.checkNotNullExpressionValue(excluded, "collect(...)");
      // This replaces the stored exclusion list as a whole rather than merging into it.
      albumConfig.setExcludAlbums((List)excluded);
      appConfig.save();
      // Posted after save so that anything reacting to the event reads the saved config.
      LiveEventPoster.instance.postFirstChannel((byte)1);
   }

   /**
    * Bridges a Kotlin Function1 into the stream's map step and casts its result to AlbumEntry.
    */
   private static final AlbumEntry mapToItem(Function1 mapper, Object p0) {
      Intrinsics.checkNotNullParameter(mapper, "$tmp0");
      return (AlbumEntry)mapper.invoke(p0);
   }

   public final GalleryAdapter getGalleryAdapter() {
      GalleryAdapter adapter = this.galleryAdapter;
      if (adapter != null) {
         return adapter;
      } else {
         // Throws, so the return null after it is never reached.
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

   public final void setExcludeChanged(boolean changed) {
      this.excludeChanged = changed;
   }

   public final void setGalleryAdapter(GalleryAdapter adapter) {
      Intrinsics.checkNotNullParameter(adapter, "<set-?>");
      this.galleryAdapter = adapter;
   }

   public final void setGridView(RecyclerViewForEmpty view) {
      Intrinsics.checkNotNullParameter(view, "<set-?>");
      this.gridView = view;
   }

   /**
    * The order matters: save first, then set the result (-1 is RESULT_OK) on the launching intent
    * reused as result data, and only then let super finish the activity.
    */
   public void onBackPressed() {
      this.applyExclusions();
      this.getIntent().putExtra("excludeChanged", this.excludeChanged);
      this.setResult(-1, this.getIntent());
      super.onBackPressed();
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Any failure while building the screen is logged instead of crashing, which can leave the
      // screen partly set up.
      try {
         ToolbarRecycleviewLayoutBinding layoutBinding = ToolbarRecycleviewLayoutBinding.inflate(this.getLayoutInflater());
         Intrinsics.checkNotNullExpressionValue(layoutBinding, "inflate(...)");
         this.binding = layoutBinding;
         // Unreachable, because the inflated binding was already checked for null.
         if (layoutBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            layoutBinding = (ToolbarRecycleviewLayoutBinding)null;
         }

         View root = layoutBinding.getRoot();
         Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
         this.setContentView(root);
         Toolbar toolbar = (Toolbar)root.findViewById(R.id.my_toolbar);
         this.setSupportActionBar(toolbar);
         ActionBar actionBar = this.getSupportActionBar();
         if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
         }

         actionBar = this.getSupportActionBar();
         if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
         }

         // Each action bar call re-fetches the bar and checks it for null separately.
         actionBar = this.getSupportActionBar();
         if (actionBar != null) {
            actionBar.setTitle(R.string.hide_album);
         }

         ToolbarHelper.INSTANCE.setupToolbar(this, toolbar);
         View recycleView = this.findViewById(R.id.recycle_view);
         Intrinsics.checkNotNullExpressionValue(recycleView, "findViewById(...)");
         this.setGridView((RecyclerViewForEmpty) recycleView);
         // The empty view shows the "nothing" text, and its button is hidden.
         View empty = EmptyLayoutBinding.inflate(this.getLayoutInflater()).getRoot();
         Intrinsics.checkNotNullExpressionValue(empty, "getRoot(...)");
         ((TextView)empty.findViewById(R.id.not_found)).setText(R.string.nothing);
         ((TextView)empty.findViewById(R.id.not_found_button)).setVisibility(View.GONE);
         // The empty view is set before setAdapter at the end of this block, because setAdapter
         // checks for emptiness right away.
         this.getGridView().setEmptyView(empty);
         this.setGalleryAdapter(new GalleryAdapter(this, new ExcludeChangedCallback()));
         // Preload targets are 128 dp squares converted to pixels, about 384 px on a density-3
         // screen. The preloader requests up to 20 items ahead of the scroll position.
         FixedPreloadSizeProvider imageSize = new FixedPreloadSizeProvider(SizeUtils.dp2px(128.0F), SizeUtils.dp2px(128.0F));
         RecyclerViewPreloader preloader = new RecyclerViewPreloader(this, this.getGalleryAdapter(), imageSize, 20);
         this.getGridView().addOnScrollListener(preloader);
         RecyclerViewForEmpty grid = this.getGridView();
         // A span count of 1 makes the grid a single-column list.
         grid.setLayoutManager(new GridLayoutManager(this.getBaseContext(), 1));
         grid.setAdapter(this.getGalleryAdapter());
         this.getGridView().addRecyclerListener((v) -> clearRecycledImages(this, v));
         LiveData results = this.getViewModel().getResults();
         ResultsUpdater updater = new ResultsUpdater();
         // The observer follows this activity's lifecycle, so lists arrive only while it is
         // started. ResultsUpdater hands each list to submitList.
         results.observe(this, new FunctionObserver(updater));
         // The load is triggered after the observer is registered, and its result comes back
         // through that observer.
         this.getViewModel().loadItems();
      } catch (Exception e) {
         // The error goes to the logger under a fixed tag, and its stack trace is also printed to
         // standard output.
         Logger.INSTANCE.tag("慢图浏览").error(e);
         String stackTrace = Log.getStackTraceString(e);
         System.out.println(stackTrace);
      }

   }

   public boolean onCreateOptionsMenu(Menu menu) {
      Intrinsics.checkNotNullParameter(menu, "menu");
      this.getMenuInflater().inflate(R.menu.toolbar_album_photo, menu);
      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      int itemId = item.getItemId();
      // The up button takes the same path as system back, so it also saves the exclusions and sets
      // the result.
      if (itemId == android.R.id.home) {
         this.onBackPressed();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }

   /**
    * A ListAdapter that diffs PickerAlbum lists with PickerAlbum's DIFF_CALLBACK. It also gives
    * Glide's preloader one model and one request per position.
    */
   public final class GalleryAdapter extends ListAdapter implements ListPreloader.PreloadModelProvider {
      private final Context context;
      /**
       * Runs after every removal; in this activity that is ExcludeChangedCallback.
       */
      private Function0 onItemRemoved;
      // The list most recently passed to submitList, which may still be waiting for its diff.
      private List latestList;

      public GalleryAdapter(Context act, Function0 callback) {
         super(PickerAlbum.Companion.getDIFF_CALLBACK());
         Intrinsics.checkNotNullParameter(act, "act");
         Intrinsics.checkNotNullParameter(callback, "callback");
         this.context = act;
         this.onItemRemoved = callback;
      }

      @Override
      public AlbumItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         Intrinsics.checkNotNullParameter(parent, "parent");
         ExcludeAlbumLayoutBinding binding = ExcludeAlbumLayoutBinding.inflate(ExcludeAlbumActivity.this.getLayoutInflater());
         Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
         View root = binding.getRoot();
         Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
         // Each holder gets its own RemoveItemCallback bound to this adapter.
         RemoveItemCallback removeCallback = new RemoveItemCallback(this);
         return new AlbumItemViewHolder(root, removeCallback, this);
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
         this.bindItem((AlbumItemViewHolder)holder, pos);
      }

      public final Context getContext() {
         return this.context;
      }

      @Override
      public void submitList(List list) {
         // Recorded before the diff starts so that quick removals build on each other. Example:
         // from [A,B,C], removing A submits [B,C]. If B is removed before that diff ends,
         // getCurrentList still gives [A,B,C], and resubmitting [A,C] would bring A back;
         // latestList gives [C] instead.
         this.latestList = list;
         super.submitList(list);
      }

      public final Function0 getOnItemRemoved() {
         return this.onItemRemoved;
      }

      public RequestBuilder createGlideRequest(PickerAlbum mediaInfo) {
         Intrinsics.checkNotNullParameter(mediaInfo, "mediaInfo");
         String mimeType = mediaInfo.getMimeType();
         // Used only for preloading; the request is keyed on the same URI, MIME type, date added
         // and orientation that bindItem passes to the loader.
         return MediaImageLoader.INSTANCE.buildImageRequest(this.context, mediaInfo.getUri(), mimeType, mediaInfo.getDateAdded(), mediaInfo.getOrientation());
      }

      public void bindItem(AlbumItemViewHolder holder, int position) {
         Intrinsics.checkNotNullParameter(holder, "holder");
         Object item = this.getItem(position);
         Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
         PickerAlbum mediaInfo = (PickerAlbum)item;
         // The tag must be set on each bind, because the holder's click handlers read the album
         // from it.
         holder.getItemView().setTag(mediaInfo);
         holder.getAddrView().setText(mediaInfo.getAlbumName());
         holder.getSizeView().setText(mediaInfo.getPath());

         String mimeType = mediaInfo.getMimeType();
         // Because the cache signature combines MIME type, date added and orientation, a changed
         // file gets a new cache entry instead of a stale thumbnail.
         MediaStoreSignature imageKey = new MediaStoreSignature(mimeType, mediaInfo.getDateAdded(), mediaInfo.getOrientation());
         MediaImageLoader.INSTANCE.loadMedia(this.context, mediaInfo.getMimeType(), imageKey, mediaInfo.getUri(), holder.getPickerImage(), mediaInfo.getDateAdded());
      }

      @Override
      public List<PickerAlbum> getPreloadItems(int i) {
         // Each position preloads exactly one album, the one at that index in the current list.
         PickerAlbum[] items = new PickerAlbum[1];
         Object item = this.getCurrentList().get(i);
         Intrinsics.checkNotNull(item);
         items[0] = (PickerAlbum)item;
         return (List<PickerAlbum>)CollectionsKt.listOf(items);
      }

      @Override
      public RequestBuilder getPreloadRequestBuilder(Object item) {
         return this.createGlideRequest((PickerAlbum)item);
      }
   }

   /**
    * Sets the activity's excludeChanged flag when the adapter reports a removal.
    */
   final class ExcludeChangedCallback extends Lambda implements Function0 {
      ExcludeChangedCallback() {
         super(0);
      }

      public Object invoke() {
         this.invokeExcludeChanged();
         return Unit.INSTANCE;
      }

      private final void invokeExcludeChanged() {
         ExcludeAlbumActivity.this.setExcludeChanged(true);
      }
   }

   /**
    * Passes each list from the view model's results to the adapter, which also records it as
    * latestList.
    */
   final class ResultsUpdater extends Lambda implements Function1 {
      ResultsUpdater() {
         super(1);
      }

      public Object invoke(Object results) {
         this.update((List)results);
         return Unit.INSTANCE;
      }

      private final void update(List<PickerAlbum> mediaList) {
         ExcludeAlbumActivity.this.getGalleryAdapter().submitList(mediaList);
      }
   }

   /**
    * Called with the album whose switch was tapped; it rebuilds the adapter's list without that
    * album.
    */
   final class RemoveItemCallback extends Lambda implements Function1 {
      private final GalleryAdapter adapter;

      RemoveItemCallback(GalleryAdapter adapter) {
         super(1);
         this.adapter = adapter;
      }

      public Object invoke(Object item) {
         this.removeItem((PickerAlbum)item);
         return Unit.INSTANCE;
      }

      // Removes the album with the same path from the list and reports the change.
      private final void removeItem(PickerAlbum it) {
         Intrinsics.checkNotNullParameter(it, "it");
         // Prefers the last submitted list over the displayed one, so a removal made while an
         // earlier diff is still running is not lost.
         List currentList = adapter.latestList != null ? adapter.latestList : adapter.getCurrentList();
         Intrinsics.checkNotNullExpressionValue(currentList, "getCurrentList(...)");
         // A fresh copy is needed, because ListAdapter ignores a submit of the list instance it
         // already holds.
         List imgList = CollectionsKt.toMutableList(currentList);
         int size = imgList.size();
         int index = 0;

         // Linear search by path that stops at the first match. Example: removing path /b from
         // [/a, /b, /b] stops at index 1 and leaves [/a, /b].
         while (true) {
            if (index >= size) {
               index = -1;
               break;
            }

            if (Intrinsics.areEqual(((PickerAlbum)imgList.get(index)).getPath(), it.getPath())) {
               break;
            }

            index++;
         }

         if (index != -1) {
            imgList.remove(index);
         } else {
            // Even when no album matches, the unchanged copy is still submitted and the removal is
            // still reported below.
            Logger.INSTANCE.tag(ExcludeAlbumActivity.static_getTag(ExcludeAlbumActivity.this)).log("找不到对应item");
         }

         adapter.submitList(imgList);
         // Reported after submitList, so excludeChanged is set whether or not the diff has
         // finished.
         adapter.getOnItemRemoved().invoke();
      }
   }
}
