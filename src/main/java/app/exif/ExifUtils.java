package app.exif;

import androidx.exifinterface.media.ExifInterface;

/** Reads when a photo was taken from its EXIF tags, in EXIF's "yyyy:MM:dd HH:mm:ss" form. */
public final class ExifUtils {
    public static final ExifUtils INSTANCE = new ExifUtils();

    private ExifUtils() {
    }

    public final String getDateTime(ExifInterface exif) {
        String value = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (value == null) value = exif.getAttribute(ExifInterface.TAG_DATETIME);
        return value != null ? value : exif.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
    }
}
