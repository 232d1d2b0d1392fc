package app.exif;

import androidx.exifinterface.media.ExifInterface;
import exif.ExifFormatter;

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

    public final String getAperture(ExifInterface exif) {
        String v = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
        return v != null ? v : "";
    }

    /** "1/n" below one second, as the detail dialog shows it. */
    public final String getExposureTime(ExifInterface exif) {
        String v = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
        return v != null ? ExifFormatter.formatExposureTime(v) : "";
    }

    public final String getIso(ExifInterface exif) {
        String v = exif.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
        return v != null ? v : "";
    }
}
