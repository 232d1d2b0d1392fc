/*
 * Walks a folder tree and asks the Android media scanner to index each media file whose name does
 * not start with a dot, then queues an identifier from each scan result for MediaSyncManager.
 * scanDirectory recurses into subfolders and hands files to MediaScannerConnection. The scanner
 * later calls handleScannedPath on its own thread with the resulting content URI, and that URI's
 * last path segment is offered to MediaSyncManager.pendingQueue.
 */
package app.album.move;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import app.file.FilePathUtils;

import kotlin.collections.ArraysKt;

import com.cytano.gallery.MediaSyncManager;
import com.cytano.gallery.MyApplication;

import java.io.File;

import timber.log.Timber;

import kotlin.jvm.internal.Intrinsics;


public final class MediaScanner {
    public static final MediaScanner instance = new MediaScanner();
    private static final String TAG = "ScanFileUtils";

    private MediaScanner() {
    }

    private static final void handleScannedPath(String path, Uri uri) {
        try {
            String lastPathSegment = uri.getLastPathSegment();
            // The scanner passes a null URI when a scan fails, and the exception this causes is
            // caught and logged below. For a URI ending in /42, "42" is queued.
            if (lastPathSegment != null) {
                MediaSyncManager.pendingQueue.offer(lastPathSegment);
            }
        } catch (Exception e) {
            Timber.tag(TAG).d("处理路径错误" + Log.getStackTraceString(e));
        }
    }

    public final void scanDirectory(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        // A folder whose name starts with a dot is skipped along with everything inside it.
        if (name.startsWith(".")) {
            return;
        }
        try {
            File[] files = file.listFiles();
            // listFiles returns null for a non-directory or unreadable path; this check then
            // throws, and the catch below prints the error.
            Intrinsics.checkNotNull(files);
            File file2 = (File) ArraysKt.firstOrNull(files);
            // An empty folder ends the walk here.
            if (file2 == null) {
                return;
            }
            for (File child : files) {
                if (child.isDirectory()) {
                    Intrinsics.checkNotNull(child);
                    scanDirectory(child);
                } else {
                    String name2 = child.getName();
                    Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                    if (!name2.startsWith(".")) {
                        FilePathUtils filePathUtils = FilePathUtils.INSTANCE;
                        String name3 = child.getName();
                        Intrinsics.checkNotNullExpressionValue(name3, "getName(...)");
                        if (filePathUtils.isMediaFile(name3)) {
                            // Each file gets its own asynchronous scan request, and its callback
                            // may run after this method has returned.
                            MediaScannerConnection.scanFile(MyApplication.getApp(), new String[]{child.getAbsolutePath()}, null, (path, uri) -> handleScannedPath(path, uri));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops the remaining entries of this folder only; the parent folder's loop
            // continues, because each recursive call catches its own errors.
            e.printStackTrace();
        }
    }

}
