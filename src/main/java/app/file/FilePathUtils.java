package app.file;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import fc.o_2;

import java.io.File;

import wb.r_2;

public final class FilePathUtils {
    private FilePathUtils() {
    }
    
    public static final FilePathUtils INSTANCE = new FilePathUtils();


    
    public final String getFileName(String path) {
        r_2.g(path, "path");
        if (new File(path).isFile()) {
            // An existing regular file is rejected with an undeclared checked Exception; only
            // directories or nonexistent paths are accepted.
            throw sneakyThrow(new Exception("该path不适合路径"));
        }
        String empty = "";
        int lastSlash = o_2.b0(path, "/", 0, false, 6, null);
        // With lastSlash on the final character, File drops the trailing slash, so "/sdcard/DCIM/"
        // gives "DCIM".
        if (lastSlash == path.length() - 1) {
            String name = new File(path).getName();
            r_2.f(name, "getName(...)");
            return name;
        } else if (lastSlash == -1) {
            // With lastSlash of -1, the result is "", not the input.
            return empty;
        } else {
            String substring = path.substring(lastSlash + 1, path.length());
            r_2.f(substring, "substring(...)");
            return substring;
        }
    }

    
    public final String getExtension(String fileName) {
        r_2.g(fileName, "fileName");
        char[] charArray = fileName.toCharArray();
        r_2.f(charArray, "toCharArray(...)");
        String extension = "";
        int length = charArray.length - 1;
        while (true) {
            // The scan stops before index 0, so a leading dot is not an extension: ".nomedia"
            // gives "". "a.b.jpg" gives "jpg", and a name with no dot gives "".
            if (length <= 0) {
                break;
            } else if (charArray[length] == '.') {
                String substring = fileName.substring(length + 1, fileName.length());
                r_2.f(substring, "substring(...)");
                extension = substring;
                break;
            } else {
                length--;
            }
        }
        return extension;
    }

    
    public final String getLastSegment(String path) {
        r_2.g(path, "path");
        if (o_2.G(path, "content://", false, 2, null)) {
            // Uri.decode turns %2F into '/', so encoded slashes also count as separators.
            String decode = Uri.decode(path);
            r_2.f(decode, "decode(...)");
            path = decode;
        }
        int lastSlash = o_2.b0(path, "/", 0, false, 6, null);
        if (lastSlash == -1) {
            return path;
        }
        String substring = path.substring(lastSlash + 1);
        r_2.f(substring, "substring(...)");
        return substring;
    }


    
    public final String getMimeType(String filename) {
        r_2.g(filename, "filename");
        String extension = getExtension(filename);
        boolean hasExtension = MimeTypeMap.getSingleton().hasExtension(extension);
        String str = "";
        if (hasExtension) {
            str = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        // Unknown or missing extensions give "", never null.
        return str == null ? "" : str;
    }

    
    public final String getParentPath(String path) {
        r_2.g(path, "path");
        int lastSlash = o_2.b0(path, "/", 0, false, 6, null);
        String root = "/";
        if (lastSlash == -1) {
            return root;
        }
        // The result keeps its trailing slash, for example "/a/b.jpg" gives "/a/".
        String substring = path.substring(0, lastSlash + 1);
        r_2.f(substring, "substring(...)");
        return substring;
    }

    
    public final boolean isGif(String path) {
        r_2.g(path, "ph");
        return r_2.b(getMimeType(path), "image/gif");
    }

    
    /**
     * Decided from the extension alone; the file's contents are never read.
     */
    public final boolean isImage(String fileName) {
        r_2.g(fileName, "fileName");
        boolean result = true;
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
        if (mimeTypeFromExtension == null || !o_2.G(mimeTypeFromExtension, "image/", false, 2, null)) {
            result = false;
        }
        return result;
    }

    
    public final boolean isSupportedType(String path, byte type) {
        r_2.g(path, "ph");
        // True only for type 1 when the extension is neither GIF nor DNG.
        return !isGif(path) && !isDng(path) && type == 1;
    }

    
    public final boolean isOutsidePrivateDir(Context context, String path) {
        r_2.g(context, "ctx");
        r_2.g(path, "path");

        // getExternalFilesDir returns null when shared storage is unavailable.
        File externalFilesDir = context.getExternalFilesDir("/privacy");
        String absolutePath = externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null;

        String fallback = "";
        if (absolutePath == null) {
            absolutePath = fallback;
        }
        return !o_2.G(path, absolutePath, false, 2, null);
    }


    
    public final boolean isDng(String path) {
        r_2.g(path, "ph");
        return r_2.b(getMimeType(path), "image/x-adobe-dng");
    }

    
    public final boolean isCustomType(byte type) {
        return type == 3;
    }

    
    public final boolean isVideo(String fileName) {
        r_2.g(fileName, "fileName");
        boolean result = true;
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(fileName));
        if (mimeTypeFromExtension == null || !o_2.G(mimeTypeFromExtension, "video/", false, 2, null)) {
            result = false;
        }
        return result;
    }


    
    public final boolean isMediaFile(String fileName) {
        r_2.g(fileName, "fileName");
        // Spaces are removed before the checks, and the non-short-circuit | runs both.
        String trim = o_2.A(fileName, " ", "", false, 4, null);
        boolean isVideo = isVideo(trim);

        return isVideo | isImage(trim);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the exception is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
