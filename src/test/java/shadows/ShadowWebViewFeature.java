package shadows;

import androidx.webkit.WebViewFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for the WebView APK, which Robolectric lacks: androidx.webkit's compat calls need it even for
 * features the framework claims (ALGORITHMIC_DARKENING on API 33+ throws without it), so no feature is offered.
 */
@Implements(WebViewFeature.class)
public class ShadowWebViewFeature {
    @Implementation protected static boolean isFeatureSupported(String feature) { return false; }
}
