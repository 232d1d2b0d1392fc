/*
 * Shows the photos of one album, chosen by an id from the launching intent, full screen as a
 * single-column list in which each image fills the screen width and keeps its aspect ratio.
 * onCreate builds the list, its empty view and a Glide preloader. It then observes the view
 * model's photo LiveData, which passes each new list to the adapter through ObserverAdapter and
 * ListUpdateCallback, and asks the view model to load the album. A long press on a photo, or the
 * empty view's button, opens an options dialog whose sort and filter choices end by reloading the
 * same album. The view model is created lazily from providers set up in the constructor.
 */
package com.cytano.gallery.activity.browsing;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.album.api.LocalizedActivity;
import app.album.api.PaddingInsetsListener;
import app.album.api.Photo;
import app.album.move.DisplayUtil;
import app.album.move.ToolbarHelper;
import app.album3.GalleryViewModel;
import app.config.FastScrollerHelper;
import app.core.AppConstants;
import app.file.FilePathUtils;
import app.store.ImageOptions;
import app.ui.binding.EmptyLayoutBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cytano.gallery.activity.RecyclerViewForEmpty;
import com.cytano.gallery.preview.R;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;

public final class ComicPhotoActivity extends LocalizedActivity {
    /**
     * Assigned in onCreate from the layout and null before that; it is public and also exposed
     * through a getter and a setter.
     */
    public RecyclerViewForEmpty gridView;
    /**
     * Read from the intent in onCreate, and 0 when the extra is missing; the dialog callbacks read
     * it again to reload the same album.
     */
    private long albumId;
    /**
     * Screen width in pixels, set in onCreate before any binding; the adapter uses it for every
     * item's width and to scale its height.
     */
    private int itemWidth;
    /**
     * Gets its size from an image view handed over in onCreateViewHolder, and the preloader sizes
     * its requests from it.
     */
    private ViewPreloadSizeProvider sizeProvider;
    /**
     * Resolved on the first getValue call, so the providers below read nothing from the activity
     * until then.
     */
    private final Lazy viewModel;

    /**
     * Wires the view model's store, factory and extras providers to this activity; since extras
     * producer is null, the default creation extras are used.
     */
    public ComicPhotoActivity() {
        ViewModelFactoryProvider factoryProducer = new ViewModelFactoryProvider(this);
        viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(GalleryViewModel.class),
                new ViewModelStoreProvider(this), factoryProducer, new CreationExtrasProvider(null, this));
    }

    /**
     * Static access to the private getter, used by ConfirmSaveCallback and SaveAction to reload
     * photos.
     */
    public static final GalleryViewModel viewModelOf(ComicPhotoActivity activity) {
        return activity.getViewModel();
    }

    private GalleryViewModel getViewModel() {
        return (GalleryViewModel) viewModel.getValue();
    }

    public final long getAlbumId() {
        return albumId;
    }

    public final RecyclerViewForEmpty getGridView() {
        return gridView;
    }

    public final int getItemWidth() {
        return itemWidth;
    }

    public final void setGridView(RecyclerViewForEmpty gridView) {
        this.gridView = gridView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the adapter binds any item, because every item's layout size is
        // derived from it.
        itemWidth = DisplayUtil.getScreenWidth(this);
        // Window features have to be requested before setContentView below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // 沉浸式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.comic_photo);
        albumId = getIntent().getLongExtra(AppConstants.INSTANCE.getAlbumIdKey(), 0L);
        gridView = findViewById(R.id.recycle_view);

        // The empty view shows the "nothing" text and a button that opens the same options dialog
        // as a long press on a photo.
        View inflate = EmptyLayoutBinding.inflate(getLayoutInflater()).getRoot();
        TextView textView = inflate.findViewById(R.id.not_found);
        textView.setText(R.string.nothing);
        TextView findViewById = inflate.findViewById(R.id.not_found_button);
        findViewById.setText(R.string.change_filter_file_type);
        ComicPhotoActivity selfActivity = this;
        findViewById.setOnClickListener(v -> onOperaClick(selfActivity, selfActivity, v));
        gridView.setEmptyView(inflate);
        // The Photo that was pressed is ignored; any long press just opens the options dialog.
        Function1 longClick = new Function1<Photo, Unit>() {
            @Override
            public Unit invoke(Photo image) {
                showOperaDialog(selfActivity);
                return Unit.INSTANCE;
            }
        };
        RequestManager glideRequests = Glide.with(this);
        PhotoAdapter adapter = new PhotoAdapter(longClick, glideRequests);
        sizeProvider = new ViewPreloadSizeProvider();
        // Preloads up to 5 items ahead of the scroll position, using the adapter's preload models
        // and requests and sizes from sizeProvider; it only runs once it is added as a scroll
        // listener below.
        RecyclerViewPreloader preloader = new RecyclerViewPreloader(this, adapter, sizeProvider, 5);

        Context baseContext = getBaseContext();
        // A span count of 1 gives one photo per row, which matches the full-width item sizing.
        gridView.setLayoutManager(new GridLayoutManager(baseContext, 1));
        gridView.setAdapter(adapter);

        me.zhanghai.android.fastscroll.FastScroller insetsListener = FastScrollerHelper.INSTANCE.create(gridView);
        gridView.setOnApplyWindowInsetsListener(
                new PaddingInsetsListener(
                        gridView,
                        insetsListener
                )
        );

        gridView.addOnScrollListener(preloader);
        // Clears a recycled holder's Glide request so that a reused view does not keep loading or
        // showing the old photo; exceptions from the clear are ignored.
        gridView.addRecyclerListener(holder -> clearHolderImage(selfActivity, holder));
        // The observer is tied to this activity's lifecycle, and each list it receives goes to
        // adapter.submitList.
        LiveData photos = getViewModel().getPhotosLiveData();
        photos.observe(this, new ObserverAdapter(new ListUpdateCallback(adapter)));
        // Starts the load for this album; the sort and filter callbacks call the same method again
        // later.
        getViewModel().loadPhotos(albumId);
        ToolbarHelper.setupToolbar(this);
    }

    /**
     * Lists the entries of comicOperaArray; the chosen index goes to FilterDialogListener, where 0
     * opens sorting, 1 opens filtering and any other index does nothing. Both activity arguments
     * are this same instance.
     */
    private void showOperaDialog(ComicPhotoActivity selfActivity) {
        String[] stringArray = getResources().getStringArray(R.array.comicOperaArray);
        List items = ArraysKt.toList(stringArray);
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        DialogListExtKt.listItems(dialog, null, items, null, false, new FilterDialogListener(selfActivity, this));
        dialog.show();
    }

    /**
     * Static bridge used by the empty-view button's click lambda.
     */
    private static void onOperaClick(ComicPhotoActivity activity, ComicPhotoActivity selfActivity, View view) {
        activity.showOperaDialog(selfActivity);
    }

    private static void clearHolderImage(ComicPhotoActivity activity, RecyclerView.ViewHolder holder) {
        // The cast holds because this adapter only creates PhotoViewHolder instances.
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        try {
            Glide.with(activity).clear(photoViewHolder.getImageView());
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        RecyclerView.LayoutManager layoutManager = gridView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.getChildAt(0);
            if (view != null) {
                view.getTop();
                layoutManager.getPosition(view);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated toolbar menu show.
        getMenuInflater().inflate(R.menu.toolbar_album_photo, menu);
        return true;
    }

    /**
     * An inner class, so it reads the enclosing activity's itemWidth and sizeProvider; it also
     * supplies the preload models and requests for the RecyclerViewPreloader.
     */
    final class PhotoAdapter extends ListAdapter implements ListPreloader.PreloadModelProvider {
        private final Function1 longClickListener;
        private final RequestManager glideRequests;

        public PhotoAdapter(Function1 longClickListener, RequestManager glideRequests) {
            // Diffs submitted lists with Photo's item callback, so only changed rows are rebound.
            super(Photo.Companion.getItemCallback());
            this.longClickListener = longClickListener;
            this.glideRequests = glideRequests;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((PhotoViewHolder) holder, position);
        }

        /**
         * Sizes the image view from the photo's dimensions, tags the root view with the Photo for
         * the long-press handler, and then starts the Glide load.
         */
        public void bindViewHolder(PhotoViewHolder holder, int position) {
            Photo image = (Photo) getItem(position);
            // 计算长宽比
            int width = image.getWidth();
            int height = image.getHeight();
            holder.getImageView();
            ViewGroup.LayoutParams layoutParams = holder.getImageView().getLayoutParams();
            layoutParams.width = getItemWidth();
            // Example: with a width of 1080, a 4000×3000 photo gets a height of 1080*3000/4000 =
            // 810. If the width is 0, the height wraps the content.
            if (width != 0) {
                layoutParams.height = getItemWidth() * height / width;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            holder.getImageView().setLayoutParams(layoutParams);

            // PhotoViewHolder reads this tag on a long press to get the bound Photo.
            holder.getRootView().setTag(image);
            // The loads skip the memory cache and use automatic disk caching. The
            // MediaStoreSignature built from mime type, modification date and orientation makes
            // the cache key change when the file is edited or rotated.
            String mimeType = FilePathUtils.INSTANCE.getMimeType(image.getName());
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(holder.getImageView())
                    .load(image.getUri()).skipMemoryCache(true)).placeholder(ImageOptions.placeholder)).apply(ImageOptions.noTransformOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .error(R.drawable.outline_image_not_supported_24)).signature(
                            new MediaStoreSignature(
                                    mimeType,
                                    image.getDateModified(),
                                    image.getOrientation()
                            )
                    )).into(holder.getImageView());
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null root, layout_ attributes on the item's root element are not applied by
            // the inflater.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.comic_photo_item,  /* root= */null
            );
            PhotoViewHolder holder = new PhotoViewHolder(view, longClickListener);
            // Every new holder's image view replaces the one before it in sizeProvider, which
            // takes the view's measured size for preload requests.
            sizeProvider.setView(holder.getImageView());
            return holder;
        }

        /**
         * Builds the request used only for preloading, with the same cache and placeholder options
         * as binding plus rgbOptions. For an item whose mime type is "image/heif" it returns null,
         * so no preload request is built for that item.
         */
        public RequestBuilder buildRequest(Photo item) {
            String mimeType = FilePathUtils.INSTANCE.getMimeType(item.getName());
            RequestBuilder mImageRequest;
            if ("image/heif".equals(mimeType)) {
                mImageRequest = null;
            } else {
                mImageRequest = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) glideRequests.asDrawable()
                        .signature(
                                new MediaStoreSignature(
                                        mimeType,
                                        item.getDateModified(),
                                        item.getOrientation()
                                )
                        )).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).placeholder(ImageOptions.placeholder)).apply(ImageOptions.noTransformOptions).skipMemoryCache(true))
                        .signature(
                                new MediaStoreSignature(
                                        mimeType,
                                        item.getDateModified(),
                                        item.getOrientation()
                                )
                        )).apply(ImageOptions.rgbOptions).load(item.getUri());
            }
            return mImageRequest;
        }

        @Override
        public List getPreloadItems(int position) {
            // Each adapter position maps to exactly one preload model, namely the Photo at that
            // position in the current list.
            Photo[] items = new Photo[1];
            items[0] = (Photo) getCurrentList().get(position);
            return CollectionsKt.listOf(items);
        }

        @Override
        public RequestBuilder getPreloadRequestBuilder(Object item) {
            // The preloader only passes back models from getPreloadItems, so the cast to Photo
            // holds.
            return buildRequest((Photo) item);
        }
    }
}
