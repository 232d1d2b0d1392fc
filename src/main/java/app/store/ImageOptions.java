/*
 * Holds shared Glide RequestOptions built once in a static initializer. noTransformOptions turns
 * off animation and transformation. rgbOptions center-crops, decodes in RGB_565 and uses automatic
 * disk caching. placeholderOptions is built from rgbOptions, adds a gray placeholder and then
 * applies no-animate and no-transform options. The fields are public and not final.
 */
package app.store;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import kotlin.jvm.internal.Intrinsics;

public final class ImageOptions {

    public static final ImageOptions instance = new ImageOptions();

    public static RequestOptions noTransformOptions;
    public static RequestOptions rgbOptions;
    public static RequestOptions placeholderOptions;
    public static ColorDrawable placeholder = new ColorDrawable(Color.GRAY);

    static {
        RequestOptions options = new RequestOptions().dontAnimate().dontTransform();
        Intrinsics.checkNotNullExpressionValue(options, "dontTransform(...)");
        noTransformOptions = options;

        RequestOptions options2 = new RequestOptions()
                .centerCrop().format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Intrinsics.checkNotNullExpressionValue(options2, "diskCacheStrategy(...)");
        rgbOptions = options2;

        // This starts from the rgbOptions object. The options applied after it turn off animation
        // and transformation, which include the center crop set above.
        RequestOptions options3 = rgbOptions.placeholder(
                new ColorDrawable(Color.GRAY)
        ).apply(
                new RequestOptions().dontAnimate().dontTransform()
        );
        Intrinsics.checkNotNullExpressionValue(options3, "apply(...)");
        placeholderOptions = options3;
    }

    private ImageOptions(){}
}
