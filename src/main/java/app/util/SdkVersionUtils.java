/*
 * Takes the first dot-separated part of the current WebView package's versionName as the major
 * version. It falls back to 0 when there is no package, no name or no number.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.webkit.WebViewCompat;

/** The major version of the installed WebView (0 when unknown). */
public final class SdkVersionUtils {
    private SdkVersionUtils() {
    }

    public static int getWebViewMajorVersion(Context context) {
        PackageInfo info = WebViewCompat.getCurrentWebViewPackage(context);
        if (info == null || info.versionName == null) return 0;
        try {
            // A name with no dot is parsed whole.
            return Integer.parseInt(info.versionName.split("\\.")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
