/*
 * Renders one pager page for a photo id: bind finds the matching Photo in the application's photo
 * list, resets views left over from the holder's previous page, and picks a loader from the media
 * type and from a MIME type derived from the file name. Videos, most still images and WebP ids
 * listed in PhotoIdStore go through ImageViewLoader.loadImageWithCallback, GIFs through
 * loadGifWithCallback, other WebP files through loadGif, and AVIF files go to a WebView when the
 * WebView major version is at least 104. Every callback handed to a loader shows the error layout
 * through reloadMedia, and bind shows that layout itself when no photo matches or the photo's size
 * is 0. releaseResources undoes a bind by clearing Glide and destroying any WebView.
 */
package app.preview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.album.api.PageData;
import app.album.api.Photo;
import app.album.api.PhotoViews;
import app.album.move.ExternalAppLauncher;
import app.album.move.ImageViewLoader;
import app.file.FilePathUtils;
import app.util.SdkVersionUtils;
import selection.PhotoIdStore;

import com.github.panpf.zoomimage.GlideZoomImageView;
import com.cytano.gallery.MyApplication;
import com.cytano.gallery.pagerview.ViewPagerActivity;
import com.cytano.gallery.preview.R;

import log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;

public final class ImageItemHolder extends BaseItemHolder {
  private final String tag;
  private GlideZoomImageView image;
  private ImageView playVideoButton;
  private TextView bottomText;
  private LinearLayout loadErrorView;

  /**
   * Created only on the AVIF path that renders in a WebView; kept so releaseResources can destroy
   * it when the holder is recycled.
   */
  private WebView webView;
  private ViewPagerActivity activity;
  private View rootView;

  private ImageView loadErrorImage;

  /**
   * Looks up the five page views once per holder; each Intrinsics check throws as soon as the
   * inflated layout lacks one of the ids, so a layout change fails at creation rather than at
   * bind.
   */
  public ImageItemHolder(ViewPagerActivity activity, View rootView) {
    super(rootView);
    Intrinsics.checkNotNullParameter(activity, "viewPagerActivity");
    Intrinsics.checkNotNullParameter(rootView, "rootView");

    this.activity = activity;
    this.rootView = rootView;

    this.tag = "RecyclerItemBaseHolder";
    View findViewById = rootView.findViewById(R.id.sp_image);
    Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
    this.image = (GlideZoomImageView) findViewById;

    View findViewById2 = rootView.findViewById(R.id.play_video);
    Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
    this.playVideoButton = (ImageView) findViewById2;
    View findViewById3 = rootView.findViewById(R.id.bottom_text);
    Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
    this.bottomText = (TextView) findViewById3;
    View findViewById4 = rootView.findViewById(R.id.load_error_view);
    Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
    this.loadErrorView = (LinearLayout) findViewById4;
    View findViewById5 = rootView.findViewById(R.id.load_error_imageView);
    Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
    this.loadErrorImage = (ImageView) findViewById5;
  }

  /**
   * Hands every page view to PhotoViews.showLoadError. bind calls it when the photo is missing or
   * empty, and each loader callback reaches it through reloadMedia.
   */
  private final void showErrorState() {
    PhotoViews.INSTANCE.showLoadError(activity, rootView, playVideoButton, image, loadErrorView, loadErrorImage, bottomText);
  }

  /**
   * Called on recycle. Clearing Glide cancels any pending load into the image view, so a reused
   * holder does not receive the old page's bitmap. Exceptions are swallowed so recycling always
   * finishes.
   */
  public final void releaseResources() {
    try {
      Glide.with(activity).clear(image);
      if (webView != null) {
        webView.destroy();
      }
    } catch (Exception e) {
    }
  }

  public final GlideZoomImageView getImageView() {
    return image;
  }

  /**
   * Resets the reused holder, finds the photo, then loads it. The click listener is set before the
   * empty check, so a tap refreshes the activity even on an error page.
   */
  public final void bind(int position, String photoId) {
    Intrinsics.checkNotNullParameter(photoId, "photoId");
    image.setScrollBar(null);
    // The AVIF WebView path hides the image view, so it must be made visible again for whatever
    // this page shows.
    image.setVisibility(View.VISIBLE);
    Object imageTag = image.getTag();
    Intrinsics.areEqual(imageTag, photoId);
    // Linear scan over all photos. PhotoIdMatcher parses photoId with Long.parseLong for each
    // photo, so a non-numeric id throws here, before the try block further down.
    Stream stream = MyApplication.getApp().getPhotos().stream();

    Function1 matcher = new PhotoIdMatcher(photoId);

    List list = (List) stream.filter(o1 -> invokeFilter(matcher, o1)).collect(Collectors.toList());

    image.setOnClickListener(view -> onImageClicked(ImageItemHolder.this, view));
    // An id with no match, or a photo whose size is 0, ends in the error layout with no load
    // started.
    if (list.size() == 0 || ((Photo) list.get(0)).getSize() == 0) {
      showErrorState();
      return;
    }

    Photo photo = (Photo) list.get(0);
    // The photo counts as a video when getMediaType returns 3; that value picks the play button
    // and the video load path.
    boolean isVideo = 3 == photo.getMediaType();
    // These error views may still be showing from the holder's previous page, so they are hidden
    // before any load.
    bottomText.setVisibility(View.GONE);
    loadErrorImage.setVisibility(View.GONE);
    loadErrorView.setVisibility(View.GONE);
    if (isVideo) {
      // The play button is shown before the thumbnail load, so it stays usable even when that load
      // fails.
      showVideoPlayButton(activity, photo.getName(), photo.getUri(), photo.getId());
    } else {
      // Hidden explicitly because a reused holder may last have shown a video.
      playVideoButton.setVisibility(View.GONE);
    }

    // The MIME type comes from the file name, not from the file's content, so a misnamed file
    // takes the branch of its extension.
    String mimeType = FilePathUtils.INSTANCE.getMimeType(photo.getName());
    if (isVideo) {
      // Glide's MediaStoreSignature folds the MIME type, modification date and orientation into
      // the cache key, so an edited or rotated file is loaded again instead of served from cache.
      MediaStoreSignature imageKey = new MediaStoreSignature(mimeType, photo.getDateModified(), photo.getOrientation());
      // Function0 adapter handed to the loader; when the loader invokes it, reloadMedia shows the
      // error layout. The four classes below do the same for the other paths.
      final class ReloadCallback1 extends Lambda implements Function0 {
        ReloadCallback1() {
          super(0);
        }

        @Override
        public Object invoke() {
          invoke_2();
          return Unit.INSTANCE;
        }

        public final void invoke_2() {
          ImageItemHolder.reloadMedia(ImageItemHolder.this);
        }
      }
      ReloadCallback1 callback1 = new ReloadCallback1();
      ImageViewLoader.INSTANCE.loadImageWithCallback(photo.getUri(), image, imageKey, callback1);
    } else {
      if (photo.getSize() == 0L) {
        return;
      }
      MediaStoreSignature imageKey = new MediaStoreSignature(mimeType, photo.getDateModified(), photo.getOrientation());
      try {
        // A prefix match, so any MIME string that starts with image/gif takes the GIF loader; WebP
        // and AVIF need an exact match.
        if (mimeType.startsWith("image/gif")) {
          final class ReloadCallback2 extends Lambda implements Function0 {
            ReloadCallback2() {
              super(0);
            }

            @Override
            public Object invoke() {
              invoke_2();
              return Unit.INSTANCE;
            }

            public final void invoke_2() {
              ImageItemHolder.reloadMedia(ImageItemHolder.this);
            }
          }
          ReloadCallback2 callback2 = new ReloadCallback2();
          ImageViewLoader.INSTANCE.loadGifWithCallback(photo.getUri(), image, imageKey, callback2);
        } else if (Intrinsics.areEqual(mimeType, "image/webp")) {
          image.setVisibility(View.VISIBLE);
          // WebP ids listed in PhotoIdStore load as still images. Other WebP files go through
          // loadGif.
          if (PhotoIdStore.getIds().contains(photoId.toString())) {
            final class ReloadCallback3 extends Lambda implements Function0 {
              ReloadCallback3() {
                super(0);
              }

              @Override
              public Object invoke() {
                invoke_2();
                return Unit.INSTANCE;
              }

              public final void invoke_2() {
                ImageItemHolder.reloadMedia(ImageItemHolder.this);
              }
            }
            ReloadCallback3 callback3 = new ReloadCallback3();
            ImageViewLoader.INSTANCE.loadImageWithCallback(photo.getUri(), image, imageKey, callback3);
          } else {
            ImageViewLoader.INSTANCE.loadGif(image, photo.getUri(), photo.getId(), imageKey);
          }
        } else if (Intrinsics.areEqual(mimeType, "image/avif")) {
          Context context = image.getContext();
          Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
          int sdkVersion = SdkVersionUtils.getWebViewMajorVersion(context);
          // WebView major version 104 or higher renders the file in a WebView and hides the image
          // view; lower versions fall back to the Glide loader with a callback.
          if (sdkVersion >= 104) {
            image.setVisibility(View.GONE);
            Object folderName = MyApplication.getApp().getAlbumNames().get(photo.getAlbumId());
            String fileName = photo.getName();
            // The path is the album's name from getAlbumNames plus the file name, e.g. album
            // Camera and file a.avif give Camera/a.avif.
            String filePath = folderName + "/" + fileName;

            webView = ImageViewLoader.INSTANCE.createWebView(activity, rootView, filePath, mimeType);
          } else {
            image.setVisibility(View.VISIBLE);
            final class ReloadCallback4 extends Lambda implements Function0 {
              ReloadCallback4() {
                super(0);
              }

              @Override
              public Object invoke() {
                invoke_2();
                return Unit.INSTANCE;
              }

              public final void invoke_2() {
                ImageItemHolder.reloadMedia(ImageItemHolder.this);
              }
            }
            ReloadCallback4 callback4 = new ReloadCallback4();
            ImageViewLoader.INSTANCE.loadImageWithCallback(photo.getUri(), image, imageKey, callback4);
          }
        } else {
          final class ReloadCallback5 extends Lambda implements Function0 {
            ReloadCallback5() {
              super(0);
            }

            @Override
            public Object invoke() {
              invoke_2();
              return Unit.INSTANCE;
            }

            public final void invoke_2() {
              ImageItemHolder.reloadMedia(ImageItemHolder.this);
            }
          }
          ReloadCallback5 callback5 = new ReloadCallback5();
          ImageViewLoader.INSTANCE.loadImageWithCallback(photo.getUri(), image, imageKey, callback5);
        }
      } catch (Exception e) {
        Logger.INSTANCE.tag("RecycleItemNOrHolder").error(e, String.valueOf(e.getMessage()));
      }
    }
  }

  /**
   * Unboxes the Boolean returned by the Function1 so it can serve as a stream predicate.
   */
  private static final boolean invokeFilter(Function1 function1, Object object) {
    Intrinsics.checkNotNullParameter(function1, "$tmp0");
    return (Boolean) function1.invoke(object);
  }

  /**
   * Any tap on the image asks the owning activity to refresh.
   */
  private static final void onImageClicked(ImageItemHolder imageItemHolder, View view) {
    Intrinsics.checkNotNullParameter(imageItemHolder, "this$0");
    imageItemHolder.activity.refresh();
  }

  /**
   * Captures the photo's name, uri and id in the listener, so the click uses the values from this
   * bind even after the holder is rebound.
   */
  private final void showVideoPlayButton(ViewPagerActivity activity, String name, Uri uri, long photoId) {
    playVideoButton.setVisibility(View.VISIBLE);
    playVideoButton.setOnClickListener(view -> onPlayClicked(ImageItemHolder.this, photoId, activity, uri, name, view));
  }

  /**
   * Looks up the page data for the id at click time, copies its list into a new ArrayList, and
   * passes it with the total to ExternalAppLauncher.openWithExtras.
   */
  private static final void onPlayClicked(ImageItemHolder imageItemHolder, long photoId, ViewPagerActivity viewPagerActivity, Uri uri, String name, View view) {
    Intrinsics.checkNotNullParameter(imageItemHolder, "this$0");
    Intrinsics.checkNotNullParameter(viewPagerActivity, "$activity");
    Intrinsics.checkNotNullParameter(uri, "$uri");
    Intrinsics.checkNotNullParameter(name, "$name");
    PageData findPhotoPosition = imageItemHolder.activity.findPhotoPosition(photoId);
    ArrayList arrayList = new ArrayList(findPhotoPosition.getDatas());

    ExternalAppLauncher.INSTANCE.openWithExtras(viewPagerActivity, uri, name, findPhotoPosition.getTotal(), arrayList);
  }

  /**
   * Single target of every reload callback; it only switches the page to the error layout.
   */
  public static final void reloadMedia(ImageItemHolder imageItemHolder) {
    imageItemHolder.showErrorState();
  }
}
