package exif

import androidx.exifinterface.media.ExifInterface
import kotlin.math.roundToInt

/** EXIF texts for the detail dialog. */
object ExifFormatter {
    @JvmStatic
    fun apertureTag(): String = ExifInterface.TAG_F_NUMBER

    /** Exposure in seconds: below one second as "1/n", else as given. */
    @JvmStatic
    fun formatExposureTime(value: String): String {
        val t = value.toDoubleOrNull() ?: return value
        return if (t > 0 && t < 1) "1/" + (1 / t).roundToInt() else value
    }
}
