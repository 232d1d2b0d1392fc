package app.options;

import android.content.Context;

import app.engine.FilterViewHolder;

/**
 * As a DigestKey, a transformation feeds its parameters into a digest.
 */
public interface Transformation extends DigestKey {
    FilterViewHolder transform(Context context, FilterViewHolder resource, int outWidth, int outHeight);
}
