/*
 * Page holder for the history image pager. bind clears the error views and then picks how to show
 * an item from its media type and file extension. resetViews, which is called for items whose
 * dateTaken is zero and from each loader callback, hands every view to PhotoViews.showLoadError. A
 * tap on the image toggles the activity's chrome, and for media type 3 the play button opens the
 * item in an external app together with the album's video list. webView is set only on the AVIF
 * path, and recycle clears the Glide request and destroys any WebView.
 */
package gallery.history;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.panpf.zoomimage.GlideZoomImageView;
import com.cytano.gallery.MyApplication;
import com.cytano.gallery.activity.latestimage.viewpager.HistoryImageViewPageActivity;
import com.cytano.gallery.preview.R;

import app.preview.BaseItemHolder;

import app.album.api.MediaFile;
import app.album.api.PageData;
import app.album.api.PhotoViews;

import app.file.FilePathUtils;

import app.album.move.ExternalAppLauncher;
import app.album.move.ImageViewLoader;

import kotlin.text.StringsKt;

import com.bumptech.glide.signature.MediaStoreSignature;

import app.util.SdkVersionUtils;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class HistoryImageViewHolder extends BaseItemHolder {
    private HistoryImageViewPageActivity activity;
    private View itemView;
    private GlideZoomImageView zoomImageView;
    private ImageView playVideoButton;
    private TextView bottomText;

    private LinearLayout loadErrorView;
    // Image of broken image
    private ImageView loadErrorImageView;

    private WebView webView;

    public HistoryImageViewHolder(HistoryImageViewPageActivity viewPagerActivity, View rootView) {
        super(rootView);
        Intrinsics.checkNotNullParameter(viewPagerActivity, "viewPagerActivity");
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        this.activity = viewPagerActivity;
        this.itemView = rootView;
        // Every child view is looked up once here; the not-null checks throw at construction if
        // the layout lacks one of these ids.
        View findViewById = rootView.findViewById(R.id.sp_image);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
        this.zoomImageView = (GlideZoomImageView) findViewById;
        View findViewById2 = this.itemView.findViewById(R.id.play_video);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
        this.playVideoButton = (ImageView) findViewById2;
        View findViewById3 = this.itemView.findViewById(R.id.bottom_text);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
        this.bottomText = (TextView) findViewById3;
        View findViewById4 = this.itemView.findViewById(R.id.load_error_view);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
        this.loadErrorView = (LinearLayout) findViewById4;
        View findViewById5 = this.itemView.findViewById(R.id.load_error_imageView);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "findViewById(...)");
        this.loadErrorImageView = (ImageView) findViewById5;
    }

    private void resetViews() {
        PhotoViews.INSTANCE.showLoadError(this.activity, this.itemView, this.playVideoButton, this.zoomImageView, this.loadErrorView, this.loadErrorImageView, this.bottomText);
    }

    private static final void onImageClick(HistoryImageViewHolder this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.activity.toggleChrome();
    }

    /**
     * Runs on a tap of the play button set in bind. It swaps in the listener from setupPlayButton,
     * which replaces this one, and then runs it for this tap.
     */
    private static final void onPlayClick(HistoryImageViewHolder this$0, MediaFile photo, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(photo, "$photo");
        HistoryImageViewPageActivity activity = this$0.activity;
        // The name passed to the external app is the last path segment of originPath.
        String name = FilePathUtils.INSTANCE.getLastSegment(photo.getOriginPath());
        Uri parse = Uri.parse(photo.getUri());
        Intrinsics.checkNotNullExpressionValue(parse, "parse(...)");
        // setupPlayButton replaces this listener, so only the first tap after bind goes through
        // here, and performClick then runs the new listener for that same tap.
        this$0.setupPlayButton(activity, name, parse, photo.getId());
        this$0.playVideoButton.performClick();
    }

    private void setupPlayButton(final HistoryImageViewPageActivity activity, final String name, final Uri uri, final long albumId) {
        // 0 is View.VISIBLE.
        this.playVideoButton.setVisibility(0);
        this.playVideoButton.setOnClickListener(v -> {
            // The video list is fetched from the activity when the button is tapped, not when the
            // button is set up, and copied into an ArrayList of Parcelable together with the
            // total.
            PageData res = this.activity.videoUris(albumId);
            var photos = new ArrayList<android.os.Parcelable>(res.getDatas());
            ExternalAppLauncher.INSTANCE.openWithExtras(activity, uri, name, res.getTotal(), photos);
        });
    }

    public void recycle() {
        // Cancels any pending Glide load into the reused view so that a late result cannot land on
        // the next item.
        Glide.with(this.activity).clear(this.zoomImageView);
        var wv = this.webView;
        if (wv != null) {
            wv.destroy();
        }
    }

    public final GlideZoomImageView getZoomImageView() {
        return this.zoomImageView;
    }

    public final void bind(int position, final MediaFile photo) {
        Intrinsics.checkNotNullParameter(photo, "photo");
        this.zoomImageView.setVisibility(0);
        Intrinsics.areEqual(this.zoomImageView.getTag(), photo);
        this.zoomImageView.setScrollBar(null);
        this.zoomImageView.setOnClickListener(v -> onImageClick(HistoryImageViewHolder.this, v));

        // A dateTaken of zero marks a broken entry: the error state is shown and no loader runs,
        // but the tap listener set above stays active.
        if (photo.getDateTaken() == 0) {
            // error data item
            resetViews();
            return;
        }

        // Holders are reused, so the error views left by an earlier resetViews must be hidden
        // again.
        bottomText.setVisibility(View.GONE);
        this.loadErrorImageView.setVisibility(View.GONE);
        this.loadErrorView.setVisibility(View.GONE);

        // Media type 3 is treated as a video and is the only case that gets the play button.
        boolean shortVideo = 3 == photo.getMediaType();
        if (shortVideo) {
            this.playVideoButton.setVisibility(View.VISIBLE);
        } else {
            this.playVideoButton.setVisibility(View.GONE);
        }

        // The signature makes Glide's cache key depend on the mime type, date token and
        // orientation, so a changed file is not served from a stale cache entry.
        var key = new MediaStoreSignature(photo.getMime(), photo.getDateToken(), photo.getOrientation());

        if (shortVideo) {
            var uri = photo.getUri();
            this.playVideoButton.setOnClickListener(v -> onPlayClick(HistoryImageViewHolder.this, photo, v));
            ImageViewLoader.INSTANCE.loadImageWithCallback(uri, zoomImageView, key, () -> {
                resetViews();
                return Unit.INSTANCE;
            });
        } else {
            zoomImageView.setVisibility(View.GONE);
            var originPath = photo.getOriginPath();
            // The extension checks are case-sensitive, so a name ending in ".GIF" falls through to
            // the ordinary-image branch.
            if (StringsKt.endsWith(originPath, ".gif", false)) {
                // Show GIF
                var uri = photo.getUri();
                ImageViewLoader.INSTANCE.loadGifWithCallback(uri, zoomImageView, key, () -> {
                    resetViews();
                    return Unit.INSTANCE;
                });
            } else if (StringsKt.endsWith(originPath, ".webp", false)) {
                var uri = photo.getUri();
                // WebP goes through the GIF loader with 0L and has no error callback, so a failed
                // WebP load does not switch to the error view.
                ImageViewLoader.INSTANCE.loadGif(zoomImageView, uri, 0L, key);
            } else if (StringsKt.endsWith(originPath, ".avif", false)) {
                var ctx = zoomImageView.getContext();
                Intrinsics.checkNotNullExpressionValue(ctx, "getContext(...)");
                var ver = SdkVersionUtils.getWebViewMajorVersion(ctx);
                // AVIF is drawn in a WebView only when the WebView's major version is 104 or
                // higher; older versions fall back to the normal image loader.
                if (ver >= 104) {
                    // Show AVIF
                    zoomImageView.setVisibility(View.GONE);
                    var albumNames = MyApplication.getApp().getAlbumNames();
                    // The album name is looked up by the item's add time and joined with
                    // originPath to form the path the WebView loads.
                    var albumName = albumNames.get(photo.getAddTime());
                    var uri1 = albumName + "/" + originPath;
                    // Kept in a field so that recycle can destroy this WebView.
                    webView = ImageViewLoader.INSTANCE.createWebView(activity, itemView, uri1, photo.getMime());
                } else {
                    // Show as common image
                    ImageViewLoader.INSTANCE.loadImageWithCallback(Uri.parse(photo.getUri()), zoomImageView, key, () -> {
                        resetViews();
                        return Unit.INSTANCE;
                    });
                }
            } else {
                // Show as ordinary image
                ImageViewLoader.INSTANCE.loadImageWithCallback(Uri.parse(photo.getUri()), zoomImageView, key, () -> {
                    resetViews();
                    return Unit.INSTANCE;
                });
            }
        }
    }
}
