/*
 * File helpers for deleting trees, formatting sizes, copying a content Uri to a file, and mapping
 * local paths to remote paths. Remote paths start with a fixed prefix and drop the local root: the
 * external storage root for public files, and the app's private "/privacy" directory for the rest.
 * FilePathUtils.isPublicFile picks the branch.
 */
package app.file;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import kotlin.Unit;

import kotlin.jvm.internal.StringCompanionObject;
import kotlin.jvm.internal.Intrinsics;

public final class FileUtils {
    private FileUtils() {
    }

    public static final FileUtils INSTANCE = new FileUtils();
    
    /**
     * Resolved once, when the class loads, and shared by every buildPublicPath call.
     */
    private static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStoragePublicDirectory("").getAbsolutePath();

    
    /**
     * Walks the tree depth first and deletes only files. Directories, including folderPath itself,
     * stay in place. A missing path, or one that is not a directory, does nothing.
     */
    public static void deleteRecursively(String folderPath) {
        Intrinsics.checkNotNullParameter(folderPath, "folderPath");
        File folder = new File(folderPath);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        String absolutePath = file.getAbsolutePath();
                        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                        deleteRecursively(absolutePath);
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }


    
    /**
     * Divides by 1024 at each step and reports the first unit whose value is below 1024, with two
     * decimals in the default locale. Example: 1536 gives "1.50K", 1048576 gives "1.00M", and
     * 5368709120 gives "5.00G".
     */
    public static String formatFileSize(long size) {
        if (size > 0) {
            double kilobytes = size / 1024.0d;
            // Sizes under 1024 bytes are printed as a whole count, for example "512Byte".
            if (kilobytes < 1.0d && kilobytes > 0.0d) {
                return size + "Byte";
            }
            double megabytes = kilobytes / 1024.0d;

            if (megabytes < 1.0d) {
                StringCompanionObject stringCompanionObject2 = StringCompanionObject.INSTANCE;
                String format = String.format("%.2f", Arrays.copyOf(new Object[] { Double.valueOf(kilobytes) }, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(...)");
                return format + "K";

            } else {
                double gigabytes = megabytes / 1024.0d;

                if (gigabytes < 1.0d) {
                    StringCompanionObject stringCompanionObject3 = StringCompanionObject.INSTANCE;
                    String format2 = String.format("%.2f", Arrays.copyOf(new Object[] { Double.valueOf(megabytes) }, 1));
                    Intrinsics.checkNotNullExpressionValue(format2, "format(...)");
                    return format2 + "M";

                } else {
                    double terabytes = gigabytes / 1024.0d;

                    if (terabytes < 1.0d) {
                        StringCompanionObject stringCompanionObject4 = StringCompanionObject.INSTANCE;
                        String format3 = String.format("%.2f", Arrays.copyOf(new Object[] { Double.valueOf(gigabytes) }, 1));
                        Intrinsics.checkNotNullExpressionValue(format3, "format(...)");
                        return format3 + "G";

                    } else {
                        StringCompanionObject stringCompanionObject5 = StringCompanionObject.INSTANCE;

                        String format4 = String.format("%.2f", Arrays.copyOf(new Object[] { Double.valueOf(terabytes) }, 1));
                        Intrinsics.checkNotNullExpressionValue(format4, "format(...)");
                        return format4 + "T";
                    }
                }
            }
        }
        // Zero and negative sizes both end up here.
        return "0K";
    }


    
    /**
     * Removes the first occurrence of the storage root, wherever it falls in the string, and
     * prepends the fixed public prefix. Example: root + "/DCIM/a.jpg" gives the prefix +
     * "/DCIM/a.jpg".
     */
    public static String buildPublicPath(String albumPath) {
        Intrinsics.checkNotNullParameter(albumPath, "albumPath");

        String storageRoot = EXTERNAL_STORAGE_ROOT;
        Intrinsics.checkNotNull(storageRoot);
        return "/慢图浏览/public" + kotlin.text.StringsKt.replaceFirst(albumPath, storageRoot, "", false);
    }


    
    /**
     * The remote path uploadFile puts a local file under: the public branch for files outside the
     * private folder, the privacy branch for the others, each without its local root.
     */
    public static String toRemotePath(String filePath) {
        // Uses the app-wide context held by AppContext, so this call does not need a Context
        // passed in.
        Context context = app.netdisk.AppContext.instance.getContext();
        if (FilePathUtils.isPublicFile(context, filePath)) {
            return buildPublicPath(filePath);
        }
        File file = context.getExternalFilesDir("/privacy");
        return "/慢图浏览/privacy" + kotlin.text.StringsKt.replaceFirst(filePath, file != null ? file.getAbsolutePath() : "", "", false);
    }

    /**
     * Streams the Uri's content into outputFile in 4096-byte chunks and returns whether the copy
     * finished without an Exception.
     */
    public static boolean writeUriToFile(Context context, Uri uri, File outputFile) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(outputFile, "outputFile");
        ContentResolver contentResolver = context.getContentResolver();
        Intrinsics.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
        try {
            InputStream inputStream = contentResolver.openInputStream(uri);
            // If the resolver returns no stream, nothing is written, yet the method still returns
            // true.
            if (inputStream != null) {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                    try {
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        Unit unit = Unit.INSTANCE;
                    } catch (Throwable copyError) {
                        // closeFinally closes the output before the input, and a failure while
                        // closing is attached to the copy error, so the original error is the one
                        // rethrown.
                        kotlin.io.CloseableKt.closeFinally(fileOutputStream, copyError);
                        throw copyError;
                    }
                    kotlin.io.CloseableKt.closeFinally(fileOutputStream, null);
                } catch (Throwable outputError) {
                    kotlin.io.CloseableKt.closeFinally(inputStream, outputError);
                    throw outputError;
                }
                kotlin.io.CloseableKt.closeFinally(inputStream, null);
            }
            return true;
        } catch (Exception e) {
            timber.log.Timber.tag("writeUriToFile:" + uri).e(Log.getStackTraceString(e));
            return false;
        }
    }

}
