/*
 * A Glide cache Key that also transforms a Resource to a requested output size.
 */
package app.options;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation extends com.bumptech.glide.load.Key {
    Resource transform(Context context, Resource resource, int outWidth, int outHeight);
}
