/*
 * Binds one page of the recycle-bin viewer. Given a file path, it finds the matching MediaItem in
 * the stored recycle-bin list. For videos it shows a play button and loads a preview from a file
 * URI; for other files it picks an image loader by file extension. A failed item lookup or
 * path-to-URI conversion, and the callbacks handed to ImageViewLoader, all end in updateViews,
 * which shows the error layout through PhotoViews. releaseResources clears the Glide request and
 * destroys any WebView made for AVIF files.
 */
package gallery.recyclebin;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.github.panpf.zoomimage.GlideZoomImageView;
import com.cytano.gallery.activity.recyclebin.viewpager.RecycleBinViewPageActivity;
import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.album.api.MediaItem;
import app.album.api.PageData;
import app.album.api.PhotoViews;
import app.album.move.ExternalAppLauncher;
import app.album.move.ImageViewLoader;
import app.event.PhotoListParcel;
import app.file.FilePathUtils;
import com.bumptech.glide.signature.MediaStoreSignature;
import log.Logger;
import app.preview.BaseItemHolder;
import app.store.RecycleBinStore;
import app.util.SdkVersionUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class RecycleBinPhotoHolder2 extends BaseItemHolder {
   private RecycleBinViewPageActivity activity;
   private View rootView;
   private GlideZoomImageView zoomImageView;
   private ImageView playButton;
   private TextView bottomText;
   private LinearLayout errorView;
   private ImageView errorImage;
   /**
    * Created only on the AVIF branch of bind. releaseResources destroys it when it is set.
    */
   private WebView webView;


   public void releaseResources() {
      // Cancels any pending Glide load into the zoom view and releases its resource.
      Glide.with(this.activity).clear(this.zoomImageView);
      WebView view = this.webView;
      if (view != null) {
         view.destroy();
      }

   }

   public final GlideZoomImageView getZoomImageView() {
      return this.zoomImageView;
   }

   /**
    * photoId is a file path. It is matched against each stored item's current path and is also
    * used directly as the load source for non-video files.
    */
   public void bind(int position, final String photoId) {
      this.zoomImageView.setScrollBar(null);
      this.zoomImageView.setVisibility(View.VISIBLE);
      // the comparison result is not used
      Objects.equals(this.zoomImageView.getTag(), photoId.toString());
      this.zoomImageView.setOnClickListener((View view) -> {
         onImageClick(this, view);
      });


      MMKV mmkv = RecycleBinStore.mmkv();

      // Reloads the whole recycle-bin list from MMKV on every bind, then searches it linearly.
      PhotoListParcel
              data = RecycleBinStore.INSTANCE.load(mmkv);
      // Holds the match in a Ref so the play-button lambda can read it after bind returns.
      Ref.ObjectRef albumPhotoItem = new Ref.ObjectRef();

      for (MediaItem item : (List<MediaItem>) data.getPhotos()) {
         if (Objects.equals(item.getCurrentPath(), photoId)) {
            albumPhotoItem.element = item;
            break;
         }
      }

      // Fails when no item matched, because requireNonNull throws, or when the path cannot become
      // a URI. Either way the error views are shown and binding stops.
      try {
         Objects.requireNonNull(albumPhotoItem.element);
         String path = ((MediaItem)albumPhotoItem.element).getCurrentPath();

         UriUtils.file2Uri(new File(path));
      } catch (Exception e) {
         this.updateViews();
         Logger.INSTANCE.tag("RecycleBinRecyclerItemNormalHolderNew").log("将文件转换成url 失败" + Log.getStackTraceString(e));
         return;
      }

      // Hides error views left from a previous bind of this holder.
      this.bottomText.setVisibility(View.GONE);
      this.errorImage.setVisibility(View.GONE);
      this.errorView.setVisibility(View.GONE);
      // The MIME type comes from the original path, while loading uses the current path.
      String mimeType = FilePathUtils.INSTANCE.getMimeType(((MediaItem)albumPhotoItem.element).getOriginPath());
      // Glide's MediaStoreSignature folds MIME type, modification date and type into the cache
      // key, so a changed file does not reuse an old entry.
      final MediaStoreSignature imageKey = new MediaStoreSignature(mimeType, ((MediaItem)albumPhotoItem.element).getDateModified(), ((MediaItem)albumPhotoItem.element).getType());
      // Items whose flags equal 3 take the video branch.
      boolean isVideo = 3 == ((MediaItem)albumPhotoItem.element).getFlags();

      if (isVideo) {
         this.playButton.setVisibility(View.VISIBLE);
      } else {
         this.playButton.setVisibility(View.GONE);
      }
      // A tap on the play button opens the player for the item's current path.
      if (isVideo) {
         this.playButton.setOnClickListener((View view) -> {
            onPlayClick(this, albumPhotoItem, view);
         });


         try {
            // keeps the FileNotFoundException handler below reachable
            if (false) {
               throw (FileNotFoundException) null;
            }
            // Videos load through a URI built from the current path, not from photoId.
            String path = ((MediaItem)albumPhotoItem.element).getCurrentPath();
            Uri uri = UriUtils.file2Uri(new File(path));
            Function0 refreshListener = new Function0() {
                @Override
                public Object invoke() {
                    this.invokeRefresh();
                    return Unit.INSTANCE;
                }

                public final void invokeRefresh() {
                    RecycleBinPhotoHolder2.refreshItem(RecycleBinPhotoHolder2.this);
                }
            };
            // The callback calls refreshItem, which swaps in the error layout.
            ImageViewLoader.instance.loadImageWithCallback(uri, this.zoomImageView, imageKey, refreshListener);
         } catch (FileNotFoundException e) {
            ToastUtils.showShort(R.string.not_found);
         }
      } else {
         this.zoomImageView.setVisibility(View.GONE);
         // The extension checks are case-sensitive, so a name ending in .GIF falls through to the
         // generic loader.
         if (photoId.endsWith(".gif")) {
            Function0 refreshListener = new Function0() {
                @Override
                public Object invoke() {
                    this.invokeRefresh();
                    return Unit.INSTANCE;
                }

                public final void invokeRefresh() {
                    RecycleBinPhotoHolder2.refreshItem(RecycleBinPhotoHolder2.this);
                }
            };
            ImageViewLoader.instance.loadGifWithCallback(new File(photoId), this.zoomImageView, imageKey, refreshListener);
         } else {
            if (photoId.endsWith(".webp")) {
               // WebP goes through loadGif with date 0 and no signature, so the item's metadata
               // plays no part in its cache key.
               ImageViewLoader.instance.loadGif(this.zoomImageView, new File(photoId), 0L, (com.bumptech.glide.signature.MediaStoreSignature) null);
            } else if (photoId.endsWith(".avif")) {
               Context context = this.zoomImageView.getContext();
               // AVIF is shown in a WebView when its major version is 104 or higher. Older
               // WebViews fall back to loading the file into the zoom view.
               final int sdkVersion = SdkVersionUtils.getWebViewMajorVersion(context);
               if(sdkVersion >= 104) {
                  this.zoomImageView.setVisibility(View.GONE);
                  // The returned WebView is kept so releaseResources can destroy it later.
                  this.webView = ImageViewLoader.instance.createWebView(this.activity, this.rootView, photoId, mimeType);
               } else {
                  final Function0 refreshListener = new Function0() {
                     @Override
                     public Object invoke() {
                        this.invokeRefresh();
                        return Unit.INSTANCE;
                     }

                     public final void invokeRefresh() {
                        refreshItem(RecycleBinPhotoHolder2.this);
                     }
                  };
                  ImageViewLoader.instance.loadImageWithCallback(new File(photoId), this.zoomImageView, imageKey, refreshListener);
               }
            } else {
               final Function0 refreshListener = new Function0() {
                  @Override
                  public Object invoke() {
                     this.invokeRefresh();
                     return Unit.INSTANCE;
                  }

                  public final void invokeRefresh() {
                     refreshItem(RecycleBinPhotoHolder2.this);
                  }
               };
               // All other images load from the path string itself.
               ImageViewLoader.instance.loadImageWithCallback(photoId, this.zoomImageView, imageKey, refreshListener);
            }
         }
      }

   }

   /**
    * Looks up the child views once. webView stays null until an AVIF bind creates it.
    */
   public RecycleBinPhotoHolder2(final RecycleBinViewPageActivity viewPagerActivity, final View rootView) {
      super(rootView);
      this.activity = viewPagerActivity;
      this.rootView = rootView;
      View view = rootView.findViewById(R.id.sp_image);
      this.zoomImageView = (GlideZoomImageView)view;
      view = this.rootView.findViewById(R.id.play_video);
      this.playButton = (ImageView)view;
      view = this.rootView.findViewById(R.id.bottom_text);
      this.bottomText = (TextView)view;
      view = this.rootView.findViewById(R.id.load_error_view);
      this.errorView = (LinearLayout)view;
      view = this.rootView.findViewById(R.id.load_error_imageView);
      this.errorImage = (ImageView)view;
   }

   /**
    * Static bridge that the anonymous load callbacks call.
    */
   public static final void refreshItem(final RecycleBinPhotoHolder2 holder) {
      holder.updateViews();
   }

   private final void updateViews() {
      PhotoViews.INSTANCE.showLoadError(this.activity, this.rootView, this.playButton, this.zoomImageView, this.errorView, this.errorImage, this.bottomText);
   }

   private static final void onImageClick(RecycleBinPhotoHolder2 holder, View view) {
      // The clicked view is ignored; the host activity refreshes.
      holder.activity.refresh();
   }

   private static final void onPlayClick(RecycleBinPhotoHolder2 holder, Ref.ObjectRef albumPhotoItem, View view) {
      playVideo(holder, ((MediaItem)albumPhotoItem.element).getCurrentPath(), holder.activity, view);
   }

   private static final void playVideo(RecycleBinPhotoHolder2 holder, String path, final RecycleBinViewPageActivity activity, View view) {
      // A total below 0 counts as not found. Otherwise the pager's items are copied and passed,
      // with the file name and total, to the external launcher.
      PageData pageState = holder.activity.buildPagerState(path);
      if(pageState.getTotal() > -1){
         List<MediaItem> items = new ArrayList<MediaItem>(pageState.getDatas());

         // Any failure converting the path or launching the player shows the not-found toast.
         try {
            Uri uri = UriUtils.file2Uri(new File(path));
            ExternalAppLauncher launcher = ExternalAppLauncher.INSTANCE;
            Objects.requireNonNull(uri);
            launcher.openWithExtras(activity, uri, FilePathUtils.INSTANCE.getLastSegment(path),pageState.getTotal(),items);
         } catch (Exception e) {
            ToastUtils.showShort(R.string.not_found);
         }
      } else {
         ToastUtils.showShort(R.string.not_found);
      }
   }


}
