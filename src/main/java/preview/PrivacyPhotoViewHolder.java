/*
 * Binds one media path to a pager page and handles its taps and cleanup. The constructor caches
 * the page's zoomable image view, play button, bottom text, error container and error image.
 * bindImage shows a play button for videos and shows the error state when the path yields no URI.
 * Otherwise it starts a load chosen by file type, and each callback-based load falls back to the
 * error state through showErrorStateOf. recycle undoes a bind by clearing the Glide request and
 * destroying any WebView made for an AVIF file. Tapping the image asks the activity to refresh;
 * tapping play opens the file in an external app.
 */
package preview;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.album.api.PhotoViews;
import app.album.move.ExternalAppLauncher;
import app.album.move.ImageViewLoader;
import app.file.FilePathUtils;
import app.preview.BaseItemHolder;
import app.util.SdkVersionUtils;

import com.blankj.utilcode.util.UriUtils;
import com.bumptech.glide.Glide;
import com.github.panpf.zoomimage.GlideZoomImageView;
import com.cytano.gallery.activity.privacy.viewpager.PrivacyPhotoViewPagerActivity;
import com.cytano.gallery.preview.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import log.Logger;

public final class PrivacyPhotoViewHolder extends BaseItemHolder {

  private PrivacyPhotoViewPagerActivity activity;

  private GlideZoomImageView zoomImageView;

  private ImageView playVideoView;

  /**
   * Set only by the AVIF branch of bindImage; recycle destroys it when it is non-null.
   */
  private WebView webView;

  private TextView bottomTextView;
  private View itemView;
  private LinearLayout loadErrorView;
  private ImageView loadErrorImageView;

  public PrivacyPhotoViewHolder(PrivacyPhotoViewPagerActivity viewPagerActivity, View rootView) {
    super(rootView);
    // These Kotlin checks throw at once on a null argument or a missing child view. A layout
    // lacking any of the five ids therefore fails at construction rather than at bind time.
    Intrinsics.checkNotNullParameter(viewPagerActivity, "viewPagerActivity");
    Intrinsics.checkNotNullParameter(rootView, "rootView");
    this.activity = viewPagerActivity;
    this.itemView = rootView;
    View findViewById = rootView.findViewById(R.id.sp_image);
    Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
    this.zoomImageView = (GlideZoomImageView) findViewById;
    View findViewById2 = this.itemView.findViewById(R.id.play_video);
    Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
    this.playVideoView = (ImageView) findViewById2;
    View findViewById3 = this.itemView.findViewById(R.id.bottom_text);
    Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
    this.bottomTextView = (TextView) findViewById3;
    View findViewById4 = this.itemView.findViewById(R.id.load_error_view);
    Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
    this.loadErrorView = (LinearLayout) findViewById4;
    View findViewById5 = this.itemView.findViewById(R.id.load_error_imageView);
    Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
    this.loadErrorImageView = (ImageView) findViewById5;


  }

  private void showErrorState() {
    // Hands PhotoViews every view it may need to show or hide for the error layout.
    PhotoViews.INSTANCE.showLoadError(activity, itemView, playVideoView, zoomImageView,
      loadErrorView, loadErrorImageView, bottomTextView);
  }

  /**
   * Tapping the image toggles the bars.
   */
  private static final void onImageClick(PrivacyPhotoViewHolder this$0, View view) {
    Intrinsics.checkNotNullParameter(this$0, "this$0");
    this$0.activity.refresh();
  }

  private final void showPlayButton(final Context ctx, final String name) {
    this.playVideoView.setVisibility(View.VISIBLE);
    // The listener captures this bind's path and context. Rebinding replaces it, so the button
    // always plays the current path.
    this.playVideoView.setOnClickListener((v) -> playVideo(this, name, ctx, v));
  }

  private static final void playVideo(PrivacyPhotoViewHolder privacyPhotoViewHolder, String name, Context ctx, View view) {
    Intrinsics.checkNotNullParameter(privacyPhotoViewHolder, "this$0");
    Intrinsics.checkNotNullParameter(name, "$name");
    Intrinsics.checkNotNullParameter(ctx, "$ctx");

    String packageName = privacyPhotoViewHolder.activity.getApplicationContext().getPackageName();
    Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
    // The authority has to match a FileProvider declared for the app. FileProvider.getUriForFile
    // throws IllegalArgumentException for a file outside its configured paths.
    final String authority = packageName + ".fileprovider";

    // 获取文件URI
    File file = new File(name);
    Uri uri = FileProvider.getUriForFile(privacyPhotoViewHolder.activity, authority, file);

    // 构建媒体URI列表
    ArrayList<android.os.Parcelable> list = new ArrayList<>();
    int clickIndex = -1;
    int index = 0;

    // Builds a URI for every filtered path and records the zero-based position of the one equal to
    // the clicked file. For paths a, b, c with b clicked, index is 2 at the match, so clickIndex
    // is 1. With no match it stays -1, and with duplicates the last match wins.
    for (String path : privacyPhotoViewHolder.activity.getFilteredPaths()) {
      index++;
      File iteratorFile = new File(path);

      Uri mediaUri = FileProvider.getUriForFile(privacyPhotoViewHolder.activity, authority, iteratorFile);
      Intrinsics.checkNotNull(mediaUri);
      list.add(mediaUri);

      if (Intrinsics.areEqual(uri.toString(), mediaUri.toString())) {
        int i = index - 1;
        clickIndex = i;
      }
    }
    Intrinsics.checkNotNull(uri);
    ExternalAppLauncher.INSTANCE.openWithExtras(ctx, uri, name, clickIndex, list);
  }



  public final void recycle() {
    // Cancels the Glide request on the zoom view so it no longer targets this recycled holder.
    Glide.with(this.activity).clear(this.zoomImageView);
    WebView webView = this.webView;
    if (webView != null) {
      webView.destroy();
    }
  }

  public final GlideZoomImageView getZoomImageView() {
    return this.zoomImageView;
  }

  public final void bindImage(int i, String imagePath) {
    Intrinsics.checkNotNullParameter(imagePath, "imagePath");
    this.zoomImageView.setScrollBar(null);
    this.zoomImageView.setVisibility(View.VISIBLE);
    Object tag = this.zoomImageView.getTag();
    Intrinsics.areEqual(tag, imagePath.toString());
    this.zoomImageView.setOnClickListener((v) -> {
      onImageClick(this, v);
    });

    try {
      this.zoomImageView.setVisibility(View.GONE);
      // The video check comes before the extension checks, so a video path takes the video branch
      // whatever its extension is.
      boolean isVideo = FilePathUtils.INSTANCE.isVideo(imagePath);
      if (isVideo) {
        showPlayButton(this.activity, imagePath);
      } else {
        this.playVideoView.setVisibility(View.GONE);
      }

      // When UriUtils.file2Uri gives null for the file, the error state is shown and no load starts.
      if (UriUtils.file2Uri(new File(imagePath)) == null) {
        showErrorState();
        return;
      }
      // Hides error views that may remain from an earlier bind of this reused holder.
      this.bottomTextView.setVisibility(View.GONE);
      this.loadErrorImageView.setVisibility(View.GONE);
      this.loadErrorView.setVisibility(View.GONE);

      if (isVideo) {
        // The callback given to the loader shows this holder's error state when invoked.
        ImageViewLoader.INSTANCE.loadImageWithCallback(imagePath, this.zoomImageView, null, new Function0() {
          public Object invoke() {
            invokeReload();
            return Unit.INSTANCE;
          }

          public final void invokeReload() {
            showErrorStateOf(PrivacyPhotoViewHolder.this);
          }
        });

      } else if (StringsKt.endsWith(imagePath, ".gif", false)) {
        ImageViewLoader.INSTANCE.loadGifWithCallback(imagePath, this.zoomImageView, null, new Function0() {
          public Object invoke() {
            invokeReload();
            return Unit.INSTANCE;
          }

          public final void invokeReload() {
            showErrorStateOf(PrivacyPhotoViewHolder.this);
          }
        });
      } else if (StringsKt.endsWith(imagePath, ".webp", false)) {
        // WebP goes through the GIF loader, and unlike the other branches it is given no error
        // callback.
        ImageViewLoader.INSTANCE.loadGif(this.zoomImageView, new File(imagePath), 0L, null);

      } else if (StringsKt.endsWith(imagePath, ".avif", false)) {
        // A WebView from createWebView shows the AVIF only when the WebView major version is at
        // least 104. The zoom view is hidden, and the WebView is kept for recycle. Lower versions
        // use the normal image loader.
        if (SdkVersionUtils.getWebViewMajorVersion(this.zoomImageView.getContext()) >= 104) {
          this.zoomImageView.setVisibility(View.GONE);
          this.webView = ImageViewLoader.INSTANCE.createWebView(this.activity, this.itemView, imagePath, FilePathUtils.INSTANCE.getMimeType(imagePath));
        } else {
          ImageViewLoader.INSTANCE.loadImageWithCallback(imagePath, this.zoomImageView, null, new Function0() {
            public Object invoke() {
              invokeReload();
              return Unit.INSTANCE;
            }

            public final void invokeReload() {
              showErrorStateOf(PrivacyPhotoViewHolder.this);
            }
          });
        }
      } else {
        ImageViewLoader.INSTANCE.loadImageWithCallback(imagePath, this.zoomImageView, null, new Function0() {
          public Object invoke() {
            invokeReload();
            return Unit.INSTANCE;
          }

          public final void invokeReload() {
            showErrorStateOf(PrivacyPhotoViewHolder.this);
          }
        });
      }
    } catch (Exception e) {
      Logger.INSTANCE.tag("RecycleItemNorHolderNew").error(e, "加载图片失败");
      showErrorState();

    }
  }

  /**
   * Static entry the load callbacks use to reach the private showErrorState.
   */
  public static final void showErrorStateOf(PrivacyPhotoViewHolder privacyPhotoViewHolder) {
    privacyPhotoViewHolder.showErrorState();
  }

}
