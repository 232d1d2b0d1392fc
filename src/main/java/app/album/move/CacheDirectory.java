/*
 * Resolves a "gocache" folder in the app's external files area, creates it when missing, and
 * returns its absolute path.
 */
package app.album.move;

import android.content.Context;

import java.io.File;

import timber.log.Timber;

import kotlin.jvm.internal.Intrinsics;

public final class CacheDirectory {
    public static final CacheDirectory instance = new CacheDirectory();

    private CacheDirectory() {
    }

    public final String getCacheDirectoryPath(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        File file = ctx.getExternalFilesDir("gocache");
        // getExternalFilesDir yields null when shared storage is unavailable, and this check then
        // throws instead of returning a path.
        Intrinsics.checkNotNull(file);
        if (!file.exists()) {
            // The mkdirs result is only logged, and the path is returned even if creation failed.
            Timber.tag("AndroidImpl").d("创建缓存目录结果：" + file.mkdirs());
        }
        String absolutePath = file.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
        return absolutePath;
    }
}
