/*
 * Static string helpers for file paths and names. They split paths on "/", take extensions from
 * the last dot, and classify files by looking up that extension in the platform MimeTypeMap. The
 * media checks build on getExtension and getMimeType. isPublicFile decides public versus private
 * by whether the path lies under the app's external "/privacy" files directory. INSTANCE exists
 * alongside the static methods but holds no state.
 */
package app.file;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class FilePathUtils {
    private FilePathUtils() {
    }
    
    public static final FilePathUtils INSTANCE = new FilePathUtils();


    
    /**
     * Returns the text after the last "/". Example: "/a/b.jpg" gives "b.jpg", and a path with no
     * slash gives "".
     */
    public static String getFileName(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        // A path that names an existing regular file is rejected with an undeclared checked
        // exception, so callers cannot catch it by type without catching Exception.
        if (new File(path).isFile()) {
            throw sneakyThrow(new Exception("该path不适合路径"));
        }
        String empty = "";
        int lastSlash = path.lastIndexOf("/");
        // With a trailing slash the substring would be empty, so java.io.File, which drops the
        // trailing separator, supplies the last name: "/a/b/" gives "b".
        if (lastSlash == path.length() - 1) {
            String name = new File(path).getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            return name;
        } else if (lastSlash == -1) {
            return empty;
        } else {
            String substring = path.substring(lastSlash + 1, path.length());
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            return substring;
        }
    }

    
    /**
     * Scans backward for the last dot and returns the text after it, without the dot. "photo.jpg"
     * gives "jpg", while "archive" and "a." both give "".
     */
    public static String getExtension(String fileName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        char[] charArray = fileName.toCharArray();
        Intrinsics.checkNotNullExpressionValue(charArray, "toCharArray(...)");
        String extension = "";
        int length = charArray.length - 1;
        while (true) {
            // The scan stops before index 0, so a leading dot never counts: ".nomedia" gives "".
            if (length <= 0) {
                break;
            } else if (charArray[length] == '.') {
                String substring = fileName.substring(length + 1, fileName.length());
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                extension = substring;
                break;
            } else {
                length--;
            }
        }
        return extension;
    }

    
    /**
     * Returns everything after the last "/", or the whole string when there is no slash.
     */
    public static String getLastSegment(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        if (path.startsWith("content://")) {
            String decode = Uri.decode(path);
            Intrinsics.checkNotNullExpressionValue(decode, "decode(...)");
            path = decode;
        }
        int lastSlash = path.lastIndexOf("/");
        if (lastSlash == -1) {
            return path;
        }
        String substring = path.substring(lastSlash + 1);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return substring;
    }


    
    /**
     * Returns "" when the extension is unknown to MimeTypeMap or maps to no type, so callers can
     * compare it directly without a null check.
     */
    public static String getMimeType(String filename) {
        Intrinsics.checkNotNullParameter(filename, "filename");
        String extension = getExtension(filename);
        boolean hasExtension = MimeTypeMap.getSingleton().hasExtension(extension);
        String str = "";
        if (hasExtension) {
            str = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return str == null ? "" : str;
    }

    
    /**
     * Keeps the trailing slash: "/a/b.jpg" gives "/a/", and a path without any slash gives "/".
     */
    public static String getParentPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        int lastSlash = path.lastIndexOf("/");
        String root = "/";
        if (lastSlash == -1) {
            return root;
        }
        String substring = path.substring(0, lastSlash + 1);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return substring;
    }

    
    public static boolean isGif(String path) {
        Intrinsics.checkNotNullParameter(path, "ph");
        return Intrinsics.areEqual(getMimeType(path), "image/gif");
    }

    
    public static boolean isImage(String fileName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        boolean result = true;
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
        if (mimeTypeFromExtension == null || !mimeTypeFromExtension.startsWith("image/")) {
            result = false;
        }
        return result;
    }

    
    /**
     * True only when type is 1 and the extension is neither GIF nor DNG.
     */
    public static boolean isSupportedType(String path, byte type) {
        Intrinsics.checkNotNullParameter(path, "ph");
        return !isGif(path) && !isDng(path) && type == 1;
    }

    
    /**
     * A path counts as public unless it starts with the absolute path of the app's external
     * "/privacy" files directory.
     */
    public static boolean isPublicFile(Context context, String path) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        Intrinsics.checkNotNullParameter(path, "path");

        File externalFilesDir = context.getExternalFilesDir("/privacy");
        String absolutePath = externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null;

        String fallback = "";
        // When that directory is unavailable the prefix becomes empty. Every path starts with it,
        // so the result is false.
        if (absolutePath == null) {
            absolutePath = fallback;
        }
        return !path.startsWith(absolutePath);
    }


    
    public static boolean isDng(String path) {
        Intrinsics.checkNotNullParameter(path, "ph");
        return Intrinsics.areEqual(getMimeType(path), "image/x-adobe-dng");
    }

    
    public static boolean isCustomType(byte type) {
        return type == 3;
    }

    
    public static boolean isVideo(String fileName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        boolean result = true;
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
        if (mimeTypeFromExtension == null || !mimeTypeFromExtension.startsWith("video/")) {
            result = false;
        }
        return result;
    }


    
    /**
     * Spaces are stripped before the extension lookup, so "clip. mp4" is checked as "clip.mp4".
     */
    public static boolean isMediaFile(String fileName) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        String trim = fileName.replace(" ", "");
        boolean isVideo = isVideo(trim);

        // The non-short-circuit | runs both lookups, and either match makes the file media.
        return isVideo | isImage(trim);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // The absolute form of a path, as the recycle bin viewer shows it.
    public static String displayPath(String path) { return new java.io.File(path).getAbsolutePath(); }
}
