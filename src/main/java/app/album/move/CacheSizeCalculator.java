/*
 * Measures the total byte size of the "glide_cache" folder under the app cache directory by
 * walking it recursively, and renders the total as a megabyte string.
 */
package app.album.move;

import android.content.Context;
import android.util.Log;

import java.io.File;

import timber.log.Timber;

import kotlin.jvm.internal.Intrinsics;

public final class CacheSizeCalculator {
    public static final CacheSizeCalculator instance = new CacheSizeCalculator();
    private static final String TAG = "CacheDataManager";

    private CacheSizeCalculator() {
    }

    public final long calculateSize(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        long totalSize = 0;
        try {
            File[] files = file.listFiles();
            if (files == null) {
                // listFiles gives null for a non-directory or unreadable folder, which counts as
                // zero bytes.
                return 0;
            }
            int length = files.length;
            for (int i = 0; i < length; i++) {
                if (files[i].isDirectory()) {
                    File file2 = files[i];
                    Intrinsics.checkNotNullExpressionValue(file2, "get(...)");
                    // Subfolder sizes come from this same method, so nested trees add up fully.
                    totalSize += calculateSize(file2);
                } else {
                    totalSize += files[i].length();
                }
            }
            return totalSize;
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "获取缓存大小失败:%s", Log.getStackTraceString(e));
            // On any failure, the bytes counted so far in this call are returned rather than zero.
            return totalSize;
        }
    }

    public final String formatSize(long size) {
        // Example: 1,572,864 bytes is 1536 KB, which is 1 MB with 512 KB left over, giving
        // "1.512M". The part after the dot is the leftover kilobyte count (0 to 1023), not a
        // decimal fraction.
        long dkbNum = size / 1024;
        int dmNum = (int) (dkbNum / 1024);
        int dkbNum2 = (int) (dkbNum % 1024);
        return dmNum + "." + dkbNum2 + "M";
    }

    public final String getCacheSize(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return formatSize(calculateSize(new File(context.getCacheDir(), "glide_cache")));
    }
}
