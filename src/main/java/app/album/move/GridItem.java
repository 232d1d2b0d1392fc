/*
 * Holds one cell of a material-dialogs bottom sheet grid: either a MediaStore item whose thumbnail
 * is loaded from its uri, or a fixed icon resource drawn over a background drawable. The dialog
 * renders the cell through getTitle and populateIcon, and callers read the chosen entry back
 * through getUri, getPath and getAlbumId. equals and hashCode cover all nine fields, so items
 * behave as value objects.
 */
package app.album.move;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.signature.MediaStoreSignature;


import kotlin.jvm.internal.Intrinsics;

public final class GridItem implements com.afollestad.materialdialogs.bottomsheets.GridItem {

    private final Uri uri;

    private final String title;

    private final String mimeType;

    /**
     * Zero means there is no static icon, which switches populateIcon to loading the media
     * thumbnail.
     */
    private final int iconRes;

    private final Drawable drawable;

    private final long albumId;

    private final String path;

    private final long dateModified;

    private final int orientation;

    /**
     * title, mimeType, drawable and path must be non-null; uri may be null, and hashCode maps a
     * null uri to 0.
     */
    public GridItem(Uri uri, String title, String mimeType, int iconRes, Drawable drawable, long albumId, String path, long dateModified, int orientation) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        Intrinsics.checkNotNullParameter(drawable, "drawable");
        Intrinsics.checkNotNullParameter(path, "path");
        this.uri = uri;
        this.title = title;
        this.mimeType = mimeType;
        this.iconRes = iconRes;
        this.drawable = drawable;
        this.albumId = albumId;
        this.path = path;
        this.dateModified = dateModified;
        this.orientation = orientation;
    }

    @Override
    public void configureTitle(TextView textView) {
        com.afollestad.materialdialogs.bottomsheets.GridItem.DefaultImpls.configureTitle(this, textView);
    }

    @Override
    public void populateIcon(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "imageView");
        // Clips the view to a rounded outline of 2dp converted to pixels, so thumbnails and icons
        // both get rounded corners.
        imageView.setOutlineProvider(new RoundOutlineProvider(SizeUtils.dp2px(2.0f)));
        imageView.setClipToOutline(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (this.iconRes == 0) {
            // The signature folds mimeType, dateModified and orientation into the image cache key,
            // so a file that is edited or rotated in place gets a fresh thumbnail instead of a
            // stale cached one.
            MediaStoreSignature key = new MediaStoreSignature(mimeType, dateModified, orientation);
            MediaImageLoader mediaImageLoader = MediaImageLoader.instance;
            Context context = imageView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            mediaImageLoader.loadMedia(context, mimeType, key, uri, imageView, 100L);
        } else {
            // On the static icon path the drawable becomes the background behind the resource
            // image.
            imageView.setImageResource(iconRes);
            imageView.setBackground(drawable);
        }
    }

    public final long getAlbumId() {
        return albumId;
    }

    public final String getPath() {
        return path;
    }

    public final Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GridItem)) {
            return false;
        }
        GridItem other = (GridItem) obj;
        if (!Intrinsics.areEqual(uri, other.uri)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(mimeType, other.mimeType)) {
            return false;
        }
        if (iconRes != other.iconRes) {
            return false;
        }
        // The drawable is compared with its own equals, so two items built from different Drawable
        // objects can be unequal even when every other field matches.
        if (!Intrinsics.areEqual(drawable, other.drawable)) {
            return false;
        }
        if (albumId != other.albumId) {
            return false;
        }
        if (!Intrinsics.areEqual(path, other.path)) {
            return false;
        }
        if (dateModified != other.dateModified) {
            return false;
        }
        return orientation == other.orientation;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        Uri uri = this.uri;
        // A standard 31-multiplier fold over the same nine fields that equals compares, in the
        // same order, so equal items always get equal hashes.
        return ((((((((((((((((uri == null ? 0 : uri.hashCode()) * 31) + title.hashCode()) * 31) + mimeType.hashCode()) * 31) + Integer.hashCode(iconRes)) * 31) + drawable.hashCode()) * 31) + Long.hashCode(albumId)) * 31) + path.hashCode()) * 31) + Long.hashCode(dateModified)) * 31) + Integer.hashCode(orientation);
    }

    @Override
    public String toString() {
        Uri uri = this.uri;
        String title = this.title;
        String mimeType = this.mimeType;
        int iconRes = this.iconRes;
        Drawable drawable = this.drawable;
        long albumId = this.albumId;
        String path = this.path;
        long dateModified = this.dateModified;
        int orientation = this.orientation;
        // The label reads MyGridItem rather than the class name.
        return "MyGridItem(uri=" + uri + ", title=" + title + ", mimeType=" + mimeType + ", iconRes=" + iconRes + ", drawable=" + drawable + ", albumId=" + albumId + ", path=" + path + ", dateModified=" + dateModified + ", orientation=" + orientation + ")";
    }
}
