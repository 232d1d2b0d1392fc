/*
 * Each call replaces the view's background at most once, and nothing follows later wallpaper
 * changes. Either of the two permissions is enough; without both of them the view is left
 * unchanged.
 */
package app.album.move;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.hjq.permissions.XXPermissions;

/**
 * Uses a darkened copy of the system wallpaper as a view's background,
 * provided the storage or media read permission has been granted.
 */
public final class WallpaperTintHelper {

    public static final WallpaperTintHelper INSTANCE = new WallpaperTintHelper();

    private WallpaperTintHelper() {
    }

    public final void applyWallpaperTint(Context context, View view) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Intrinsics.checkNotNullParameter(view, "view");
        WallpaperManager instance = WallpaperManager.getInstance(context);
        if (XXPermissions.isGranted(context, "android.permission.MANAGE_EXTERNAL_STORAGE")
                || XXPermissions.isGranted(context, "android.permission.READ_MEDIA_IMAGES")) {
            Drawable drawable = instance.getDrawable();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(1.0f);
            // The scale keeps alpha and multiplies red, green and blue by 0.7; for example, a
            // channel value of 200 becomes 140.
            colorMatrix.setScale(0.7f, 0.7f, 0.7f, 1.0f);
            Drawable tinted;
            // mutate gives this drawable its own state, so the color filter does not reach other
            // drawables that share the wallpaper's state.
            if (drawable != null && (tinted = drawable.mutate()) != null) {
                tinted.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            } else {
                tinted = null;
            }
            // A null wallpaper drawable clears the view's background.
            view.setBackground(tinted);
        }
    }
}
